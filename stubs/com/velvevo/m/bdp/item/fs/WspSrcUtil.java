// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.m.bdp.item.fs;

import com.velvevo.m.bdp.item.IWspSrc.WspNodeType;

/**
 * URI rules of a workspace: "" is the wsp; otherwise the first path segment holding a '.' is the
 * item, an item when it is the last segment, a resource when more follow; with no such segment the
 * URI is a space.
 */
public class WspSrcUtil {

  public static final String PREFIX_EXTURI = "/~ext/";

  public static WspNodeType getWspNodeType(String pUri) {
    if(pUri.length() == 0) return WspNodeType.wsp;
    int vEnd = itemSegmentEnd(pUri);
    if(vEnd < 0) return WspNodeType.space;
    return vEnd == pUri.length() ? WspNodeType.item : WspNodeType.resource;
  }

  /** "/f/a.xml/r/x.png" gives "/f/a.xml". */
  public static String extractItemUri(String pUri) {
    return pUri.substring(0, itemSegmentEnd(pUri));
  }

  /** "/f/a.xml/r/x.png" gives "r/x.png", without leading '/'. */
  public static String extractItemUriRes(String pUri) {
    return pUri.substring(itemSegmentEnd(pUri) + 1);
  }

  public static boolean isExternalUri(String pUri) {
    return pUri.startsWith(PREFIX_EXTURI);
  }

  /** End offset of the item segment, -1 when the URI holds none. */
  protected static int itemSegmentEnd(String pUri) {
    int vStart = pUri.startsWith("/") ? 1 : 0;
    while(vStart <= pUri.length()) {
      int vEnd = pUri.indexOf('/', vStart);
      if(vEnd < 0) vEnd = pUri.length();
      if(pUri.substring(vStart, vEnd).indexOf('.') >= 0) return vEnd;
      vStart = vEnd + 1;
    }
    return -1;
  }
}
