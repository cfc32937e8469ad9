/*
 * Describes one workspace backed by a ScenariWorkspace. Its code, title, path and id are copied
 * from that workspace once, at construction. The content root and generation root source nodes are
 * created lazily under the object's lock and then cached. Workspace metadata is read and written
 * through the provider. The live ScenariWorkspace is taken from the current thread's session when
 * a root working node carries one, and is otherwise loaded by id. Updating and deleting the
 * workspace are not supported.
 */
package eu.velvevo.renterio.connector.wsp;

import com.velvevo.m.co.user.IUser;
import com.velvevo.s.fw.util.xml.HPoolXmlReader;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.ISrcServer;
import com.velvevo.src.feature.paths.SrcFeaturePaths;
import com.velvevo.src.feature.relocate.SrcFeatureRelocate;

import eu.velvevo.fw.log.LogMgr;
import eu.velvevo.fw.util.xml.IFragmentSaxHandler;
import eu.velvevo.renterio.connector.CoreSessionRenterio;
import eu.velvevo.renterio.connector.src.RenterioSrcNode;
import eu.velvevo.wsp.provider.IWspDefinition;
import eu.velvevo.wsp.provider.IWspProvider;

import java.io.InputStream;
import java.security.Permission;
import java.util.Map;

import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentRef;
import org.renterio.scenari.model.ScenariWorkspace;
import org.renterio.scenari.service.ScenariStorageService;
import org.w3c.dom.Element;
import org.xml.sax.XMLReader;

public class RenterioWspDefinition implements IWspDefinition {

  protected String fWspCode;
  protected String fWspTitle;
  protected String fRenterioPath;
  protected String fRenterioId;
  protected RenterioWspProvider fWspProvider;
  /**
   * Null until getSrcRootContent first runs, then reused.
   */
  protected ISrcNode fSrcRootContent = null;
  /**
   * Null until getSrcRootGen first runs, then reused.
   */
  protected ISrcNode fSrcRootGen = null;

  public RenterioWspDefinition(RenterioWspProvider pWspProvider, ScenariWorkspace pScenariWs) throws Exception {
    fWspProvider = pWspProvider;
    init(pScenariWs);
  }

  public synchronized ISrcNode getSrcRootContent() throws Exception {
    if(fSrcRootContent == null) {
      // The empty URI addresses the workspace root.
      fSrcRootContent = RenterioSrcNode.createRenterioSrcNode(this, "");
    }
    return fSrcRootContent;
  }

  public synchronized ISrcNode getSrcRootGen() throws Exception {
    if(fSrcRootGen == null) {
      // Looks up the entry named after this workspace's code under the provider's generations root
      // and relocates it so that it acts as a root.
      fSrcRootGen = SrcFeatureRelocate.relocateAsRoot(SrcFeaturePaths.findNodeByPath(fWspProvider.getRootWspGenerations(), fWspCode, false));
    }
    return fSrcRootGen;
  }

  @Override
  public String getWspCode() {
    return fWspCode;
  }

  @Override
  public Element getWspProperties() {
    // Returns the provider's single default properties element, shared by all of its workspaces.
    return fWspProvider.fDefaultWspProps;
  }

  @Override
  public IWspProvider getWspProvider() {
    return fWspProvider;
  }

  public RenterioWspProvider getRenterioWspProvider() {
    return fWspProvider;
  }

  public String getWspTitle() {
    return fWspTitle;
  }

  public ISrcServer getPrivateDataFolder(String pSrcUri) throws Exception {
    return null;
  }

  @Override
  public void readWspMeta(IFragmentSaxHandler pWspMetaHandler) throws Exception {
    // The reader comes from a pool and must be handed back; the finally block does so even when
    // parsing fails.
    XMLReader vReader = HPoolXmlReader.hGet().hGetXmlReader(true, false);
    try {
      // The handler is attached to the reader before parsing so that it receives the metadata
      // events.
      pWspMetaHandler.initSaxHandlerForRoot(vReader);
      vReader.parse(fWspProvider.getWspMeta(this));
    } finally {
      HPoolXmlReader.hGet().hFreeXmlReader(vReader);
    }
  }

  @Override
  public void writeWspMeta(InputStream pNewWspMeta) throws Exception {
    fWspProvider.saveWspMeta(this, pNewWspMeta);
  }

  @Override
  public void updateWsp(Map<String, Object> pOptions) throws Exception {
    // Always fails with a generic Exception.
    throw new Exception("Not implemented");
  }

  @Override
  public void deleteWsp(Map<String, Object> pDeleteParams) throws Exception {
    // Always fails with a generic Exception.
    throw new Exception("Not implemented");
  }

  /**
   * Only the update-type and admin-params permissions are ever refused, and only for the session's
   * own user. They are refused when the workspace document is a version or the session lacks
   * WriteProperties on it. Any exception is logged and the method falls through to true.
   */
  @Override
  public boolean controlAccess(IUser pUser, Permission pPerm) {
    try {
      CoreSession vSession = CoreSessionRenterio.getSession();
      // On teste si l'utilisateur de la session est le même que celui demande.
      DocumentModel vDocument = getScWorkspace().getDocumentModel();
      DocumentRef vDocRef = vDocument.getRef();
      // When the checked user is not the session's principal, no check is made and true is
      // returned.
      if(!vSession.getPrincipal().getName().equals(pUser.getAccount())) return true;
      // Permissions are compared by identity with the interface constants.
      if((pPerm == PERM_UPDATE_WSP_TYPE || pPerm == PERM_ADMIN_PARAMS) && ((vDocument.isVersion()) || !vSession.hasPermission(vDocRef, "WriteProperties"))) { return false; }
    } catch (Exception e) {
      LogMgr.publishException(e);
    }
    return true;
  }

  public String getRenterioPath() {
    return fRenterioPath;
  }

  public ScenariWorkspace getScWorkspace() throws Exception {
    // Looks for a working node registered at the root URI "" for this workspace in the current
    // thread's session.
    NxSession.WorkingNode vWorkingNode = getCurrentSession().getWorkingNodeBySrcUri(this, "");
    if(vWorkingNode != null) {
      ScenariWorkspace vScNode = (ScenariWorkspace) vWorkingNode.getScNode();
      if(vScNode != null) return vScNode;
    }
    CoreSession vSession = CoreSessionRenterio.getSession();
    ScenariStorageService vSvc = fWspProvider.getScenariStorageService();
    // Falls back to loading by the id stored at construction.
    return (ScenariWorkspace) vSvc.getNodeById(vSession, fRenterioId, false);
  }

  public NxSession getCurrentSession() {
    return fWspProvider.getLocaleThreadSession();
  }

  protected void init(ScenariWorkspace pScenariWs) throws Exception {
    // In name mode the code is the workspace name; in any other mode it is the workspace id, while
    // fRenterioId is always the id.
    switch(fWspProvider.fWspCodeMode) {
      case name:
        fWspCode = pScenariWs.getName();
      break;
      default:
        fWspCode = pScenariWs.getId();
    }
    fWspTitle = pScenariWs.getTitle();
    fRenterioPath = pScenariWs.getPath();
    fRenterioId = pScenariWs.getId();
  }


}
