// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.ids;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.aspect.SrcAspectDef;

public interface IFindNodeByIdAspect {

  ISrcAspectDef<IFindNodeByIdAspect> TYPE = new SrcAspectDef<>(IFindNodeByIdAspect.class);

  ISrcNode findNodeById(String pId) throws Exception;
}
