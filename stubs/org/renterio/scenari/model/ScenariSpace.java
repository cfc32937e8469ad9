// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.scenari.model;

import java.util.List;

public interface ScenariSpace extends ScenariNode {

  ScenariItem createItem(String pName) throws Exception;

  ScenariSpace createSubSpace(String pName) throws Exception;

  List<String> getChildrenNames() throws Exception;

  List<ScenariNode> getTrashedChildren() throws Exception;
}
