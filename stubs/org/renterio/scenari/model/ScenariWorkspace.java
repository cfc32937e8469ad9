// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.scenari.model;

import java.io.InputStream;

public interface ScenariWorkspace extends ScenariSpace {

  String getTitle() throws Exception;

  void setTitle(String pTitle) throws Exception;

  String readWspMeta() throws Exception;

  void writeWspMeta(InputStream pWspMeta) throws Exception;
}
