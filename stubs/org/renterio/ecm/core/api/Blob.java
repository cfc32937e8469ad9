// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.ecm.core.api;

import java.io.IOException;
import java.io.InputStream;

public interface Blob {

  long getLength() throws IOException;

  InputStream getStream() throws IOException;
}
