// Stand-in for the host's repository (the host can't be had here): what it hands the provider and asks of it.
package eu.velvevo.wsp.repos;

import com.velvevo.m.bdp.item.IHWorkspace;

import eu.velvevo.wsp.provider.IWspDefListener;
import eu.velvevo.wsp.provider.IWspDefinition;
import eu.velvevo.wsp.provider.IWspProvider;
import eu.velvevo.wsp.provider.WspDefEvent;

import java.util.HashMap;
import java.util.Map;

/** One workspace object per code, opened from the provider's definitions. */
public class Repository implements IRepository, IRepositoryHandler, IWspDefListener {

  protected IWspProvider fWspProvider;
  protected Map<String, IHWorkspace> fWsps = new HashMap<>();

  public Repository(IWspProvider.IWspProviderInternal pWspProvider) {
    fWspProvider = pWspProvider;
    pWspProvider.setRepository(this);
    pWspProvider.addWspDefListener(this, 0);
  }

  @Override
  public synchronized IHWorkspace getWsp(String pWspCode, boolean pCreate) throws Exception {
    IHWorkspace vWsp = fWsps.get(pWspCode);
    if(vWsp == null && pCreate) {
      IWspDefinition vWspDef = fWspProvider.getWspDefinition(pWspCode);
      if(vWspDef != null) {
        vWsp = new RepositoryWsp(vWspDef);
        fWsps.put(pWspCode, vWsp);
      }
    }
    return vWsp;
  }

  @Override
  public IWspProvider getWspProvider() {
    return fWspProvider;
  }

  @Override
  public IRepository getRepository() {
    return this;
  }

  @Override
  public void onWspDefEvent(WspDefEvent pEvent) {
    System.out.println("wspDefEvent " + pEvent.getType() + " " + pEvent.getWspDefinition().getWspCode());
  }
}
