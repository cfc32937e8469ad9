// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.fields;

import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.aspect.SrcAspectDef;

public interface IFieldsProviderAspect {

  ISrcAspectDef<IFieldsProviderAspect> TYPE = new SrcAspectDef<>(IFieldsProviderAspect.class);

  void fillFields(IFieldsCollector pFieldsToCollect) throws Exception;
}
