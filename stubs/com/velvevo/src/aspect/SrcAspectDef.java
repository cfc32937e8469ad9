// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.aspect;

/** An aspect definition, compared by identity. */
public class SrcAspectDef<T> implements ISrcAspectDef<T> {

  protected Class<T> fClass;

  public SrcAspectDef(Class<T> pClass) {
    fClass = pClass;
  }
}
