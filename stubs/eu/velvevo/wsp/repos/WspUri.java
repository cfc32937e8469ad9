// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.wsp.repos;

public class WspUri {

  /** "/" + wspCode + srcUri, then "?" + pQuery when given. */
  public static String buildFullUri(String pWspCode, String pSrcUri, String pQuery) {
    String vUri = "/" + pWspCode + pSrcUri;
    return pQuery != null ? vUri + "?" + pQuery : vUri;
  }
}
