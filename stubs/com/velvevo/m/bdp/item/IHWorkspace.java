// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.m.bdp.item;

import com.velvevo.m.bdp.module.rename.IHRenamingPlan;
import com.velvevo.src.ISrcNode;

import eu.velvevo.fw.stream.bytes.IByteStream;

public interface IHWorkspace {

  IHItem hGetItem(String pUri, String pVersion) throws Exception;

  void refreshUri(String pUri) throws Exception;

  IByteStream applyRenamingPlanOnStream(IHRenamingPlan pPlan, ISrcNode pNode) throws Exception;
}
