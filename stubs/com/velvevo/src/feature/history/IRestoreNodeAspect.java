// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.history;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.aspect.SrcAspectDef;

import java.util.Map;

public interface IRestoreNodeAspect {

  ISrcAspectDef<IRestoreNodeAspect> TYPE = new SrcAspectDef<>(IRestoreNodeAspect.class);

  ISrcNode restoreNode(Map<String, Object> pOptions) throws Exception;
}
