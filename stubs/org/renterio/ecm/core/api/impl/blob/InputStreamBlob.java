// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.ecm.core.api.impl.blob;

import java.io.InputStream;

import org.renterio.ecm.core.api.Blob;

/** A blob over a stream, read once; its length is unknown (-1). */
public class InputStreamBlob implements Blob {

  protected InputStream fStream;

  public InputStreamBlob(InputStream pStream) {
    fStream = pStream;
  }

  @Override
  public long getLength() {
    return -1;
  }

  @Override
  public InputStream getStream() {
    return fStream;
  }
}
