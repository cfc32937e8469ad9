// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.rights;

import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.aspect.SrcAspectDef;

public interface IAccessRightsAspect {

  ISrcAspectDef<IAccessRightsAspect> TYPE = new SrcAspectDef<>(IAccessRightsAspect.class);

  int getRights() throws Exception;
}
