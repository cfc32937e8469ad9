// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.uris;

public class SrcFeatureUris {

  /** pUri is pAncestor, or under pAncestor + "/". */
  public static boolean isAncestorOrSameUri(String pAncestor, String pUri) {
    return pUri.equals(pAncestor) || pUri.startsWith(pAncestor + "/");
  }
}
