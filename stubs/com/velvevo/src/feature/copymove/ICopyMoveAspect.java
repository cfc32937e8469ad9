// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.copymove;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.aspect.SrcAspectDef;

public interface ICopyMoveAspect {

  ISrcAspectDef<ICopyMoveAspect> TYPE = new SrcAspectDef<>(ICopyMoveAspect.class);

  void copyFrom(ISrcNode pFrom) throws Exception;

  void moveFrom(ISrcNode pFrom) throws Exception;
}
