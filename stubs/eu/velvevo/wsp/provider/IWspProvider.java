// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.wsp.provider;

import com.velvevo.m.co.user.IUser;

import eu.velvevo.wsp.repos.IRepository;

import java.io.InputStream;
import java.security.Permission;
import java.util.Map;

import org.w3c.dom.Element;

public interface IWspProvider extends Iterable<IWspDefinition> {

  /** What the provider offers its repository only. */
  interface IWspProviderInternal extends IWspProvider {
    void setRepository(IRepository pRepos);
  }

  /** The definition of that code, null when there is none. */
  IWspDefinition getWspDefinition(String pCode) throws Exception;

  IWspDefinition createWsp(Map<String, Object> pCreateParams, InputStream pWspMeta) throws Exception;

  IWspDefinition createWsp(String pName) throws Exception;

  Element getWspProviderProperties();

  void addWspDefListener(IWspDefListener pListener, int pOrder);

  int removeWspDefListener(IWspDefListener pListener, int pOrder);

  boolean controlAccess(IUser pUser, Permission pPerm);
}
