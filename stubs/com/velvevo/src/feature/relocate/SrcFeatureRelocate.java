// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.relocate;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.fs.FsSrcNode;

public class SrcFeatureRelocate {

  /** The same place as a root, URI "". */
  public static ISrcNode relocateAsRoot(ISrcNode pNode) {
    return new FsSrcNode(((FsSrcNode) pNode).getFile(), "");
  }
}
