// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.ids;

import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.aspect.SrcAspectDef;

public interface IFindUriByIdAspect {

  ISrcAspectDef<IFindUriByIdAspect> TYPE = new SrcAspectDef<>(IFindUriByIdAspect.class);

  String findUriById(String pSrcId) throws Exception;
}
