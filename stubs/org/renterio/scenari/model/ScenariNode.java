// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.scenari.model;

import org.renterio.ecm.core.api.DocumentModel;

public interface ScenariNode {

  enum VersionOrigin {
    history, published
  }

  String getId();

  String getName();

  String getPath();

  boolean isVisible() throws Exception;

  DocumentModel getDocumentModel();

  long getTimestamp() throws Exception;

  /** Stores the timestamp and returns it. */
  long setTimestamp(long pTimestamp) throws Exception;

  String getModificationUser() throws Exception;

  /** Calls back contentUpdated, then records the modification. */
  void save() throws Exception;

  /** Puts the node in the trash and calls back deleted. */
  void remove() throws Exception;

  void restoreNode() throws Exception;

  String getLiveId() throws Exception;

  boolean isVersion() throws Exception;

  String getVersionLabel() throws Exception;

  String getVersionComment() throws Exception;

  long getVersionTimestamp() throws Exception;

  VersionOrigin getVersionOrigin() throws Exception;
}
