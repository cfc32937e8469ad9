// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.history;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.aspect.SrcAspectDef;

import java.util.List;

public interface ITrashedNodesAspect {

  ISrcAspectDef<ITrashedNodesAspect> TYPE = new SrcAspectDef<>(ITrashedNodesAspect.class);

  List<ISrcNode> getTrashedNodes() throws Exception;

  ISrcNode getTrashedNode(String pRefUri) throws Exception;
}
