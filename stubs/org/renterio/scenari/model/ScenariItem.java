// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.scenari.model;

import java.util.List;
import java.util.Map;

import org.renterio.ecm.core.api.Blob;

/** A document holding resources: "" is the main stream, others are "/"-separated paths. */
public interface ScenariItem extends ScenariNode {

  enum ResourceStatus {
    FILE, FOLDER, NONE
  }

  ResourceStatus getResourceStatus(String path) throws Exception;

  Blob getResource(String path) throws Exception;

  List<String> getChildrenResourcePaths(String parentPath) throws Exception;

  /** A null blob makes the path a folder. */
  void setResource(String path, Blob blob) throws Exception;

  boolean deleteResource(String path) throws Exception;

  void copyContentFrom(ScenariItem pOtherItem) throws Exception;

  List<ScenariLink> getLinks() throws Exception;

  void setLinks(List<ScenariLink> links) throws Exception;

  List<ScenariItem> getHistory() throws Exception;

  List<ScenariItem> getNetVersions() throws Exception;

  void createNetVersion(String pComment, Map<String, Object> pOptions) throws Exception;
}
