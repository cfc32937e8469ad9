// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.paths;

import com.velvevo.src.ISrcNode;

public class SrcFeaturePaths {

  /** The node at pPath under pRoot; with pMustExist, null when it has no content. */
  public static ISrcNode findNodeByPath(ISrcNode pRoot, String pPath, boolean pMustExist) throws Exception {
    ISrcNode vNode = pRoot.findNodeByUri(pRoot.getSrcUri() + "/" + pPath);
    return pMustExist && vNode.getContentStatus() < 0 ? null : vNode;
  }
}
