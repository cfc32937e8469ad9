// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.uimoz;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

public class SenderHttpResponseBase {

  protected void hSetContentType(HttpServletResponse pResp, String pContentType) {
    pResp.setContentType(pContentType);
  }

  protected Writer hGetWriterUTF8(HttpServletResponse pResp) throws Exception {
    return new OutputStreamWriter(pResp.getOutputStream(), StandardCharsets.UTF_8);
  }
}
