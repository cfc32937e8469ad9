// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.copymove;

import com.velvevo.src.ISrcNode;

import java.io.InputStream;
import java.io.OutputStream;

/** Generic copy and move through the nodes' own calls. */
public class SrcFeatureCopyMove {

  /** A file's bytes, or a folder and then each of its children. */
  public static void defaultCopy(ISrcNode pFrom, ISrcNode pTo) throws Exception {
    switch(pFrom.getContentStatus()) {
      case 1:
        try(InputStream vIn = pFrom.newInputStream(false); OutputStream vOut = pTo.newOutputStream(false)) {
          vIn.transferTo(vOut);
        }
        break;
      case 2:
        pTo.createAsFolder();
        for(String vName : pFrom.listChildrenNames(null, 0)) {
          defaultCopy(pFrom.findNodeChild(vName), pTo.findNodeChild(vName));
        }
        break;
      default:
        throw new Exception("Nothing to copy at " + pFrom.getSrcUri());
    }
  }

  /** A copy, then the source removed. */
  public static void defaultMove(ISrcNode pFrom, ISrcNode pTo) throws Exception {
    defaultCopy(pFrom, pTo);
    pFrom.removeSrc();
  }
}
