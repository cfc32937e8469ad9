// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.ids;

import com.velvevo.src.ISrcNode;

/** A source id is "id:" + its value. */
public class SrcFeatureIds {

  public static final String PREFIX_SRCID = "id:";

  public static boolean isSrcId(String pRefUri) {
    return pRefUri != null && pRefUri.startsWith(PREFIX_SRCID);
  }

  public static String extractIdValueFromSrcId(String pSrcId) {
    return pSrcId.substring(PREFIX_SRCID.length());
  }

  public static String buildSrcIdFromIdValue(String pIdValue) {
    return PREFIX_SRCID + pIdValue;
  }

  /** An id through the node's IFindNodeByIdAspect, else a URI. */
  public static ISrcNode findNodeByRefUri(ISrcNode pNode, String pRefUri) throws Exception {
    if(isSrcId(pRefUri)) {
      IFindNodeByIdAspect vFinder = (IFindNodeByIdAspect) pNode.getAspect(IFindNodeByIdAspect.TYPE);
      return vFinder != null ? vFinder.findNodeById(pRefUri) : null;
    }
    return pNode.findNodeByUri(pRefUri);
  }
}
