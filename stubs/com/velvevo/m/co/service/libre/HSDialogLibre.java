// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.m.co.service.libre;

import com.velvevo.m.co.dialog.IHDialog;

import java.util.HashMap;
import java.util.Map;

/** A dialog whose univers holds named services. */
public class HSDialogLibre implements IHDialog {

  public static class Univers {
    protected Map<String, Object> fServices = new HashMap<>();

    public Object hGetService(String pName) {
      return fServices.get(pName);
    }

    public void hPutService(String pName, Object pService) {
      fServices.put(pName, pService);
    }
  }

  protected Univers fUnivers;

  public HSDialogLibre(Univers pUnivers) {
    fUnivers = pUnivers;
  }

  public Univers hGetUnivers() {
    return fUnivers;
  }
}
