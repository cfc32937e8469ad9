// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SrcFeatureStreams {

  /** Collects the bytes written and hands them to writeFrom on close. */
  public static class RedirectOutpuStreamToWriteFrom extends ByteArrayOutputStream {
    protected IWriteFromInputAspect fTarget;

    public RedirectOutpuStreamToWriteFrom(IWriteFromInputAspect pTarget) {
      fTarget = pTarget;
    }

    @Override
    public void close() throws IOException {
      if(fTarget == null) return;
      IWriteFromInputAspect vTarget = fTarget;
      fTarget = null;
      try {
        vTarget.writeFrom(new ByteArrayInputStream(toByteArray()));
      } catch(IOException e) {
        throw e;
      } catch(Exception e) {
        throw new IOException(e);
      }
    }
  }
}
