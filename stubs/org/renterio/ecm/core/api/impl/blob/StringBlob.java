// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.ecm.core.api.impl.blob;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.renterio.ecm.core.api.Blob;

/** A blob of a string's UTF-8 bytes. */
public class StringBlob implements Blob {

  protected byte[] fBytes;

  public StringBlob(String pContent) {
    this(pContent.getBytes(StandardCharsets.UTF_8));
  }

  /** A blob of these bytes, for the storage that keeps them. */
  protected StringBlob(byte[] pBytes) {
    fBytes = pBytes;
  }

  @Override
  public long getLength() {
    return fBytes.length;
  }

  @Override
  public InputStream getStream() {
    return new ByteArrayInputStream(fBytes);
  }
}
