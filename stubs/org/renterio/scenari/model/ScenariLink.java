// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.scenari.model;

public interface ScenariLink {

  String getLocalRef();

  String getTargetId();
}
