// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.streams;

import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.aspect.SrcAspectDef;

import java.io.InputStream;

public interface IWriteFromInputAspect {

  ISrcAspectDef<IWriteFromInputAspect> TYPE = new SrcAspectDef<>(IWriteFromInputAspect.class);

  void writeFrom(InputStream pIn) throws Exception;
}
