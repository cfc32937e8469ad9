// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.wsp.provider.helper;

import eu.velvevo.wsp.provider.IWspDefListener;
import eu.velvevo.wsp.provider.WspDefEvent;

import java.util.ArrayList;
import java.util.List;

/** Listeners by order, lowest first. */
public class WspDefEventManager {

  protected static class Entry {
    IWspDefListener fListener;
    int fOrder;

    Entry(IWspDefListener pListener, int pOrder) {
      fListener = pListener;
      fOrder = pOrder;
    }
  }

  protected List<Entry> fEntries = new ArrayList<>();

  public synchronized void addWspDefListener(IWspDefListener pListener, int pOrder) {
    int vIdx = 0;
    while(vIdx < fEntries.size() && fEntries.get(vIdx).fOrder <= pOrder) vIdx++;
    fEntries.add(vIdx, new Entry(pListener, pOrder));
  }

  /** @return how many were removed. */
  public synchronized int removeWspDefListener(IWspDefListener pListener, int pOrder) {
    int vCount = fEntries.size();
    fEntries.removeIf(vEntry -> vEntry.fListener == pListener && vEntry.fOrder == pOrder);
    return vCount - fEntries.size();
  }

  public void dispatchEvent(WspDefEvent pEvent) throws Exception {
    List<Entry> vEntries;
    synchronized(this) {
      vEntries = new ArrayList<>(fEntries);
    }
    for(Entry vEntry : vEntries) vEntry.fListener.onWspDefEvent(pEvent);
  }
}
