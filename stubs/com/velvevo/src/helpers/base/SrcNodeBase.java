// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.helpers.base;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;

public abstract class SrcNodeBase implements ISrcNode {

  protected String fUri;

  @Override
  public String getSrcUri() {
    return fUri;
  }

  /** The last segment of the URI. */
  @Override
  public String getSrcName() {
    return fUri.substring(fUri.lastIndexOf('/') + 1);
  }

  @Override
  public Object getAspect(ISrcAspectDef pDefinition) throws Exception {
    return null;
  }
}
