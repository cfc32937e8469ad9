// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.fw.stream.bytes;

import java.io.InputStream;

public interface IBlob {

  int getLength() throws Exception;

  InputStream getInputStream(boolean pEnsureBuffered) throws Exception;
}
