// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.system;

import com.velvevo.src.ISrcNode;

import eu.velvevo.fw.util.xml.IFragmentSaxHandler;

/** Loads a source system from its configuration element. */
public interface ISrcSystemLoader extends IFragmentSaxHandler {

  interface ISrcSystem {
    ISrcNode getStartSrcNode() throws Exception;
  }

  void setOwner(Object pOwner);

  ISrcSystem getSrcSystem();
}
