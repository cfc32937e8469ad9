// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.wsp.repos;

import com.velvevo.m.bdp.item.IHWorkspace;

import eu.velvevo.wsp.provider.IWspProvider;

public interface IRepository {

  /** The workspace of that code; opened when pCreate, else only if already open. */
  IHWorkspace getWsp(String pWspCode, boolean pCreate) throws Exception;

  IWspProvider getWspProvider();
}
