// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.wsp.provider;

import com.velvevo.m.co.user.IUser;
import com.velvevo.src.ISrcNode;

import eu.velvevo.fw.util.xml.IFragmentSaxHandler;

import java.io.InputStream;
import java.security.Permission;
import java.security.SecurityPermission;
import java.util.Map;

import org.w3c.dom.Element;

public interface IWspDefinition {

  Permission PERM_UPDATE_WSP_TYPE = new SecurityPermission("wsp.updateWspType");

  Permission PERM_ADMIN_PARAMS = new SecurityPermission("wsp.adminParams");

  String getWspCode();

  Element getWspProperties();

  IWspProvider getWspProvider();

  /** The root of the workspace's content, as the host reads and writes it. */
  ISrcNode getSrcRootContent() throws Exception;

  void readWspMeta(IFragmentSaxHandler pWspMetaHandler) throws Exception;

  void writeWspMeta(InputStream pNewWspMeta) throws Exception;

  void updateWsp(Map<String, Object> pOptions) throws Exception;

  void deleteWsp(Map<String, Object> pDeleteParams) throws Exception;

  boolean controlAccess(IUser pUser, Permission pPerm);
}
