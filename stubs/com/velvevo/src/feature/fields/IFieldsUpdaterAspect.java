// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.fields;

import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.aspect.SrcAspectDef;

public interface IFieldsUpdaterAspect {

  ISrcAspectDef<IFieldsUpdaterAspect> TYPE = new SrcAspectDef<>(IFieldsUpdaterAspect.class);

  void startUpdateFields() throws Exception;

  void updateField(String pDataKey, Object pValue) throws Exception;

  void endUpdateFields() throws Exception;
}
