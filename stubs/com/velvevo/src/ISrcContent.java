// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src;

import com.velvevo.src.aspect.ISrcAspectDef;

import java.io.InputStream;

public interface ISrcContent {

  /** The aspect of that definition, or null when the content has none. */
  Object getAspect(ISrcAspectDef pDefinition) throws Exception;

  /** -1 none, 1 file, 2 folder. */
  int getContentStatus() throws Exception;

  int getContentSize() throws Exception;

  long getLastModif() throws Exception;

  InputStream newInputStream(boolean pEnsureBuffered) throws Exception;
}
