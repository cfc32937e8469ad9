// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.versions;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.aspect.SrcAspectDef;

import java.util.List;
import java.util.Map;

public interface INetVersionNodeAspect {

  ISrcAspectDef<INetVersionNodeAspect> TYPE = new SrcAspectDef<>(INetVersionNodeAspect.class);

  void createNetVersion(String pComment, Map<String, Object> pOptions) throws Exception;

  List<ISrcNode> getNetVersionNodes() throws Exception;
}
