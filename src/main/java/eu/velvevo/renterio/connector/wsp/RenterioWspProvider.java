package eu.velvevo.renterio.connector.wsp;

import com.velvevo.m.bdp.item.IHAttr;
import com.velvevo.m.bdp.item.IHItem;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.fs.WspSrcUtil;
import com.velvevo.m.co.user.IUser;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.feature.ids.SrcFeatureIds;

import eu.velvevo.fw.log.LogMgr;
import eu.velvevo.fw.log.TraceMgr;
import eu.velvevo.fw.log.TracePoint;
import eu.velvevo.fw.pools.PoolBuffers;
import eu.velvevo.fw.util.lang.TunneledException;
import eu.velvevo.renterio.connector.CoreSessionRenterio;
import eu.velvevo.renterio.connector.src.RenterioSrcNode;
import eu.velvevo.wsp.provider.IWspDefListener;
import eu.velvevo.wsp.provider.IWspDefinition;
import eu.velvevo.wsp.provider.IWspProvider;
import eu.velvevo.wsp.provider.WspDefEvent;
import eu.velvevo.wsp.provider.helper.WspDefEventManager;
import eu.velvevo.wsp.repos.IRepository;
import eu.velvevo.wsp.res.IRes;
import eu.velvevo.wsp.res.IResMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.renterio.ecm.core.api.Blob;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.runtime.api.Framework;
import org.renterio.scenari.model.ScenariItem;
import org.renterio.scenari.model.ScenariLink;
import org.renterio.scenari.model.ScenariNode;
import org.renterio.scenari.model.ScenariSpace;
import org.renterio.scenari.model.ScenariWorkspace;
import org.renterio.scenari.service.ScenariCallBack;
import org.renterio.scenari.service.ScenariStorageService;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Implementation du provider de {@link IWspDefinition} de Renterio en s'appuyant
 * sur l'api {@link ScenariStorageService}.
 */
public class RenterioWspProvider implements IWspProvider.IWspProviderInternal, ScenariCallBack {

  /** Trace */
  public static TracePoint sTrace = TraceMgr.register(RenterioWspProvider.class.getName());

  public enum WspCodeMode {
    /** Le code de l'atelier correspond au nom (slug) du noeud scenari */
    name,
    /** Le code de l'atelier correspond à l'id du noeud scenari */
    id
  }

  protected ISrcNode fRootWspGenerations = null;

  /** Support des listeners */
  protected WspDefEventManager fWspDefEventManager = new WspDefEventManager();
  /** Clef de la meta, si fixé par un import d'un wsp package */
  protected String fFixedWspMetaKey = null;
  /** Manager des res, si fixé par un import d'un wsp package */
  protected IResMgr fFixedWspResMgr = null;

  /**
   * Mode de gestion du code des ateliers. Par défaut l'id du live docs
   * correspond aux id des ateliers.
   */
  protected WspCodeMode fWspCodeMode = WspCodeMode.id;

  /** Les props de ce provider */
  protected Element fWspProviderProps = null;
  /** Les props par défaut à appliquer sur les nouveaux ateliers */
  protected Element fDefaultWspProps = null;

  /** Le repository relatif à ce provider */
  protected IRepository fRepos = null;

  /** Manager de session associé à un thread */
  protected NxSessionMgr fSessionMgr = new NxSessionMgr();

  /** Classe de wrapping d'un {@link ScenariLink} */
  protected class ScLink implements ScenariLink {
    protected String localRef;
    protected String docId;

    public ScLink(String pLocalRef, String pDocId) {
      localRef = pLocalRef;
      docId = pDocId;
    }

    @Override
    public String getLocalRef() {
      return localRef;
    }

    @Override
    public String getTargetId() {
      return docId;
    }

  }

  /**
   * Classe abstraite qui permet de simuler un noeud ScenariItem/ScenariSpace qui
   * vient d'être détruit. Nous maintenons essentiellement le nom et le chemin de
   * ce noeud détruit pour identifier le WorkingNode correspondant dans la
   * session.
   */
  protected abstract class ScNodeRemoved implements ScenariNode {
    protected ScenariNode fScNodeWrapped;
    protected long fTimestamp;
    protected boolean fRemoveId = false;

    public ScNodeRemoved(ScenariNode pScNodeWrapped, long pTimestamp) {
      fScNodeWrapped = pScNodeWrapped;
      fTimestamp = pTimestamp;
    }

    public ScNodeRemoved(ScenariNode pScNodeWrapped, long pTimestamp, boolean pRemoveId) {
      this(pScNodeWrapped, pTimestamp);
      fRemoveId = pRemoveId;
    }

    @Override
    public String getId() {
      return fRemoveId ? null : fScNodeWrapped.getId();
    }

    @Override
    public String getName() {
      return fScNodeWrapped.getName();
    }

    @Override
    public String getPath() {
      return fScNodeWrapped.getPath();
    }

    /**
     * A removed node is never visible and has no document, so readers treat it as absent.
     */
    @Override
    public boolean isVisible() throws Exception {
      return false;
    }

    @Override
    public DocumentModel getDocumentModel() {
      return null;
    }

    @Override
    public long getTimestamp() throws Exception {
      return fTimestamp;
    }

    @Override
    public String getModificationUser() throws Exception {
      return null;
    }

    public String getTitle() throws Exception {
      return null;
    }

    public void setTitle(String pTitle) throws Exception {
    }

    @Override
    public void remove() throws Exception {
    }

    @Override
    public void save() throws Exception {
    }

    /**
     * The timestamp passed in is returned unchanged and not stored.
     */
    @Override
    public long setTimestamp(long pTimestamp) throws Exception {
      return pTimestamp;
    }

    @Override
    public String getLiveId() throws Exception {
      return null;
    }

    @Override
    public boolean isVersion() throws Exception {
      return false;
    }

    @Override
    public String getVersionLabel() throws Exception {
      return null;
    }

    @Override
    public String getVersionComment() throws Exception {
      return null;
    }

    @Override
    public long getVersionTimestamp() throws Exception {
      return 0;
    }

    @Override
    public VersionOrigin getVersionOrigin() throws Exception {
      return null;
    }

    public List<ScenariItem> getNetVersions() throws Exception {
      return null;
    }

    public List<ScenariItem> getHistory() throws Exception {
      return null;
    }

    public void createNetVersion(String pComment, Map<String, Object> pOptions) throws Exception {
    }

    public List<ScenariLink> getLinks() throws Exception {
      return null;
    }

    public void setLinks(List<ScenariLink> links) throws Exception {
    }

    public void generateVersionIds(Map<String, String> versionIds, boolean master) throws Exception {
    }

    @Override
    public void restoreNode() throws Exception {
    }

  }

  /**
   * Item scenari qui vient d'être détruit.
   */
  protected class ScItemRemoved extends ScNodeRemoved implements ScenariItem {
    public ScItemRemoved(ScenariNode pScItemWrapped, long pTimestamp) {
      super(pScItemWrapped, pTimestamp);
    }

    public ScItemRemoved(ScenariNode pScItemWrapped, long pTimestamp, boolean pRemoveId) {
      super(pScItemWrapped, pTimestamp, pRemoveId);
    }

    public List<String> getResourcePaths() throws Exception {
      return null;
    }

    @Override
    public ResourceStatus getResourceStatus(String path) throws Exception {
      return null;
    }

    @Override
    public Blob getResource(String path) throws Exception {
      return null;
    }

    @Override
    public List<String> getChildrenResourcePaths(String parentPath) throws Exception {
      return null;
    }

    @Override
    public void setResource(String path, Blob blob) throws Exception {
    }

    @Override
    public boolean deleteResource(String path) throws Exception {
      return false;
    }

    @Override
    public void copyContentFrom(ScenariItem pOtherItem) throws Exception {
    }

  }

  /**
   * Space scenari qui vient d'être détruit.
   */
  protected class ScSpaceRemoved extends ScNodeRemoved implements ScenariSpace {
    public ScSpaceRemoved(ScenariNode pScSpaceWrapped, long pTimestamp) {
      super(pScSpaceWrapped, pTimestamp);
    }

    public ScSpaceRemoved(ScenariNode pScSpaceWrapped, long pTimestamp, boolean pRemoveId) {
      super(pScSpaceWrapped, pTimestamp, pRemoveId);
    }

    @Override
    public ScenariItem createItem(String pName) throws Exception {
      return null;
    }

    @Override
    public ScenariSpace createSubSpace(String pName) throws Exception {
      return null;
    }

    public List<ScenariNode> getChildren() throws Exception {
      return null;
    }

    @Override
    public List<String> getChildrenNames() throws Exception {
      return null;
    }

    @Override
    public List<ScenariNode> getTrashedChildren() throws Exception {
      return null;
    }

  }

  /**
   * Iterator sur les {@link IWspDefinition} de cette implementation de
   * {@link IWspProvider}
   */
  @Override
  public synchronized Iterator<IWspDefinition> iterator() throws TunneledException {
    try {
      CoreSession vSession = CoreSessionRenterio.getSession();
      ScenariStorageService vStorageSvc = getScenariStorageService();
      List<ScenariWorkspace> vListScWsp = vStorageSvc.listWorkspaces(vSession);
      // A snapshot list is returned, so later storage changes do not affect an iteration in
      // progress.
      List<IWspDefinition> vWspDefList = new ArrayList<>(vListScWsp.size());
      for (ScenariWorkspace vScenariWorkspace : vListScWsp) {
        vWspDefList.add(new RenterioWspDefinition(this, vScenariWorkspace));
      }
      return vWspDefList.iterator();
    } catch (Exception e) {
      // Checked exceptions are tunneled because the iterator signature cannot declare them.
      throw new TunneledException(e);
    }
  }

  /**
   * Trouve avec le code !
   */
  public synchronized IWspDefinition getWspDefinition(String pCode) throws Exception {
    CoreSession vSession = CoreSessionRenterio.getSession();
    ScenariStorageService vStorageSvc = getScenariStorageService();
    ScenariWorkspace vScenariWorkspace = null;
    // In name mode the first workspace with an equal name wins; in id mode the code is looked up
    // directly as a node id. Null is returned when nothing matches.
    switch (fWspCodeMode) {
      case name : {
        List<ScenariWorkspace> vListScWsp = vStorageSvc.listWorkspaces(vSession);
        for (ScenariWorkspace vScWsp : vListScWsp) {
          if (vScWsp.getName().equals(pCode)) {
            vScenariWorkspace = vScWsp;
            break;
          }
        }
      }
      break;
      default:
        vScenariWorkspace = (ScenariWorkspace) vStorageSvc.getNodeById(vSession, pCode, false);
        break;
    }
    if (vScenariWorkspace == null) return null;
    return new RenterioWspDefinition(this, vScenariWorkspace);
  }

  /**
   * Création par l'ihm. Le nom du noeud de l'atelier est le code fourni ou, à
   * défaut, le titre filtré.
   */
  @Override
  public IWspDefinition createWsp(Map<String, Object> pCreateParams, InputStream pWspMeta) throws Exception {
    String vTitle = (String) pCreateParams.get("title");
    String vCode = (String) pCreateParams.get("code");
    String vParentPath = (String) pCreateParams.get("parentPath");
    // An explicit code is used as the node name; otherwise the title is reduced to letters,
    // digits, '-' and '_'.
    String vDocName = vCode != null ? vCode : filterTitleForName(vTitle);
    ScenariStorageService vStorageSvc = getScenariStorageService();
    CoreSession vSession = CoreSessionRenterio.getSession();
    ScenariWorkspace vScenariWsp = vStorageSvc.createWorkspace(vSession, vParentPath, vDocName);
    vScenariWsp.setTitle(vTitle);
    vScenariWsp.writeWspMeta(pWspMeta);
    // On vérifie une éventuelle homonymie du code d'atelier
    if (vCode != null) {
      // The storage service may rename the node when the name is taken; a differing name means the
      // requested code is already used, so the new workspace is removed before failing.
      if (!vScenariWsp.getName().equals(vCode)) {
        vScenariWsp.remove();
        throw LogMgr.newException("Impossible de crÈer un atelier avec le code '%s'.", new String[] { vCode });
      }
    }
    // Tout est ok, on sauve
    vScenariWsp.save();
    // On renvoie le nouveau wsp definition
    return new RenterioWspDefinition(this, vScenariWsp);
  }

  /**
   * Matches every character outside letters, digits, '-' and '_'.
   */
  protected static Pattern sFilterForPathName = Pattern.compile("[^A-Za-z0-9-_]");

  /**
   * Transforme un titre en nom de LiveDoc !
   */
  protected String filterTitleForName(String pTitle) {
    // Each disallowed character becomes '-', for example "Mon atelier 2" gives "Mon-atelier-2";
    // the length is unchanged.
    return sFilterForPathName.matcher(pTitle).replaceAll("-");
  }

  /**
   * Renvoie les props de ce wsp provider
   * 
   * @return les props de ce wsp provider
   */
  @Override
  public Element getWspProviderProperties() {
    return fWspProviderProps;
  }

  @Override
  public void addWspDefListener(IWspDefListener pListener, int pOrder) {
    fWspDefEventManager.addWspDefListener(pListener, pOrder);
  }

  @Override
  public int removeWspDefListener(IWspDefListener pListener, int pOrder) {
    return fWspDefEventManager.removeWspDefListener(pListener, pOrder);
  }

  /**
   * Controle d'accès non implémenté.
   * 
   * @param pUser
   *          Un utilisateur
   * @param pPerm
   *          Une permission
   * @return Par défaut, les droits sont ok
   */
  @Override
  public boolean controlAccess(IUser pUser, Permission pPerm) {
    // Every user and permission is granted.
    return true;
  }

  /**
   * Non publique.
   * 
   * @param pRepos
   */
  public void setRepository(IRepository pRepos) {
    fRepos = pRepos;
  }

  /**
   * Non publique
   */
  public IRepository getRepository() {
    return fRepos;
  }

  @Override
  public IWspDefinition createWsp(String pName) throws Exception {
    CoreSession vSession = CoreSessionRenterio.getSession();
    ScenariStorageService vStorageSvc = getScenariStorageService();
    ScenariWorkspace vScenariWorkspace = vStorageSvc.createWorkspace(vSession, pName);
    RenterioWspDefinition vWspDef = new RenterioWspDefinition(this, vScenariWorkspace);
    vScenariWorkspace.save();
    return vWspDef;
  }

  /**
   * Renvoie la session renterio associée au thread local
   * 
   * @return La session renterio thread local
   */
  public NxSession getLocaleThreadSession() {
    return fSessionMgr.get();
  }

  protected ScenariStorageService getScenariStorageService() throws Exception {
    return Framework.getService(ScenariStorageService.class);
  }

  protected void initProvider() throws Exception {
    // Registration makes this provider receive notifyNxUpdate for every node change in the storage
    // service.
    getScenariStorageService().registerCallback(this);
  }

  /**
   * Renvoie le code associé à un noeud scenari d'un atelier
   * 
   * @param pScWsp
   *          Le noeud scenari de l'atelier
   * @return Le code d'atelier associé à ce noeud
   */
  public String getWspCodeFromScWorkspace(ScenariWorkspace pScWsp) {
    // The code returned must match the lookup used by getWspDefinition for the same mode.
    switch (fWspCodeMode) {
      case id:
        return pScWsp.getId();
      default:
        return pScWsp.getName();
    }
  }

  public ISrcNode getRootWspGenerations() {
    return fRootWspGenerations;
  }

  public void setRootWspGenerations(ISrcNode pRootWspGenerations) {
    fRootWspGenerations = pRootWspGenerations;
  }

  /**
   * Appelée par le ScenariStorageService lors d'une modification d'un noeud.
   */
  @Override
  public void notifyNxUpdate(ScenariCallBack.NxEvent pEvent, ScenariNode pNode, long pTimestamp) {
    try {
      // On force l'utilisation de notre timestamp à nous
      pTimestamp = pNode.setTimestamp(pTimestamp);
      if (pNode instanceof ScenariItem) {
        notifyNxItemUpdate(pEvent, (ScenariItem) pNode, pTimestamp);
      } else if (pNode instanceof ScenariWorkspace) {
        notifyNxWspUpdate(pEvent, (ScenariWorkspace) pNode, pTimestamp);
      } else if (pNode instanceof ScenariSpace) {
        notifyNxSpaceUpdate(pEvent, (ScenariSpace) pNode, pTimestamp);
      }
    } catch (Exception e) {
      // Failures are only logged so that an error in the scenari side never propagates back into
      // the storage service callback.
      LogMgr.publishException(e);
    }
  }

  protected void notifyNxItemUpdate(ScenariCallBack.NxEvent pEvent, ScenariItem pScItem, long pTimestamp) throws Exception {
    switch (pEvent.getType()) {
      // Un item a été déplacé ou modifié
      case moved:
      case contentUpdated: {
        // A working node for this id exists only when the change came from the current thread's
        // session; its absence means the change is external.
        NxSession.WorkingNode vWorkingNode = getLocaleThreadSession().getWorkingNodeByNxId(pScItem.getId());
        IHItem vItem;
        if (vWorkingNode == null) {
          // Modif NxItem qui ne sont pas décrit dans la session en cours
          vItem = notifyExternalEventToSc(pEvent, pScItem, pTimestamp);
        }
        // il y a un working node mais il est externe, on relaie l'événement
        else if (WspSrcUtil.isExternalUri(vWorkingNode.fSrcUriItem)) {
          vItem = notifyExternalEventToSc(pEvent, pScItem, pTimestamp);
        } else {
          // Cas normal, un working node existe, il a été notifié d'un
          // changement.
          vItem = vWorkingNode.getItem();
          // No item was extracted yet; it is fetched from the workspace only when the live doc is
          // visible and the workspace is already loaded (getWsp with false does not create it).
          if (vItem == null) {
            // Absence d'extraction dans scenari, le scenari node en
            // question sera extrait si il est visible.
            if (pScItem.isVisible()) {
              IHWorkspace vWsp = fRepos.getWsp(vWorkingNode.getWspDef().getWspCode(), false);
              if (vWsp != null) {
                vItem = vWsp.hGetItem(vWorkingNode.getSrcUriItem(), null);
              }
            }
          }
        }
        if (vItem != null) {
          extractScDataToNx(vItem, pScItem);
        }
      }
      break;
      case deleted: {
        NxSession.WorkingNode vWorkingNode = getLocaleThreadSession().getWorkingNodeByNxId(pScItem.getId());
        if (vWorkingNode != null) {
          // A deletion seen from the current session only clears the working node data; deletions
          // from elsewhere are relayed to the workspace.
          vWorkingNode.resetDatas();
        } else {
          notifyExternalEventToSc(pEvent, pScItem, pTimestamp);
        }
      }
      break;
    }
  }

  /**
   * Extraction des données d'un item scenari vers les noeuds de renterio.<br/>
   * On extrait :
   * <ul>
   * <li>Le titre de l'item, le même que son name (= filename dans Renterio).</li>
   * <li>Les links = Les références sur les items de renterio.</li>
   * </ul>
   * 
   * @param pItem
   *          L'item du bdp, dont on lit les attributs de référence.
   * @param pScNode
   *          Le noeud scenari.
   * @throws Exception
   */
  protected void extractScDataToNx(IHItem pItem, ScenariItem pScNode) throws Exception {
    // Le dc:title du live doc est aligné sur son nom.
    setTitleAsLeafName(pScNode);
    // Toujours debug
    if (sTrace.isEnabled()) {
      logLinks("Links before updates:", pScNode.getLinks());
    }
    List<ScenariLink> vLinks = null;
    // On récupère les liens dans l'item du bdp si il y en a
    if (pItem.hCountAttrs() > 0) {
      vLinks = new ArrayList<>();
      Iterator<IHAttr> vIt = pItem.hGetAttrs();
      while (vIt.hasNext()) {
        IHAttr vAttr = vIt.next();
        // On ne traite que les attributs Ref
        if ("Ref".equals(vAttr.hGetTypeAttr())) {
          String vRefUri = vAttr.getRefUri();
          if (SrcFeatureIds.isSrcId(vRefUri)) {
            // Only references that are source ids become links, keyed by the full URI and
            // targeting the extracted id value.
            vLinks.add(new ScLink(vRefUri, SrcFeatureIds.extractIdValueFromSrcId(vRefUri)));
          }
        }
      }
      pScNode.setLinks(vLinks);

    }
    // Si il n'y a pas d'attributs, la liste de liens est nulle.
    pScNode.setLinks(vLinks);
    // Toujours debug
    if (sTrace.isEnabled()) {
      logLinks("Links after updates:", vLinks);
    }
  }

  protected void logLinks(String pLabel, List<ScenariLink> pLinks) {
    StringBuilder vSb = PoolBuffers.popStringBuilder();
    vSb.append(pLabel);
    if (pLinks == null) {
      // A null list is logged as zero links.
      vSb.append("0");
    } else {
      vSb.append(pLinks.size());
      vSb.append("\n");
      for (ScenariLink vScenariLink : pLinks) {
        vSb.append(vScenariLink.getLocalRef());
        vSb.append(" -> ");
        vSb.append(vScenariLink.getTargetId());
        vSb.append("\n");
      }
    }
    // The builder comes from a pool and is returned to it here, so it must not be used after this
    // call.
    sTrace.publishDebug(PoolBuffers.getStringAndFreeStringBuilder(vSb));
  }

  protected void notifyNxSpaceUpdate(ScenariCallBack.NxEvent pEvent, ScenariSpace pScWsp, long pTimestamp) throws Exception {
    // Hors du thread de travail, le changement est externe et relayé.
    if (getLocaleThreadSession().isWorkingThread()) {
      switch (pEvent.getType()) {
        case moved:
        case contentUpdated:
          // Les noms du space sont standardisés, on aligne le dc:title sur le
          // nom.
          setTitleAsLeafName(pScWsp);
          break;
      }
    } else {
      notifyExternalEventToSc(pEvent, pScWsp, pTimestamp);
    }
  }

  /**
   * Met à jour les feature title et name d'un document.<br>
   * On rend cohérent ces deux data pour qu'elles soient présentes dans
   * l'interface de Renterio...
   */
  protected void setTitleAsLeafName(ScenariNode pNode) throws Exception {
    DocumentModel vDoc = pNode.getDocumentModel();
    String vTitle = (String) vDoc.getPropertyValue("dc:title");
    // The title is written only when missing or different, which avoids a needless property
    // change.
    if (vTitle == null || !vDoc.getName().equals(vTitle)) {
      vDoc.setPropertyValue("dc:title", vDoc.getName());
    }
  }

  protected void notifyNxWspUpdate(ScenariCallBack.NxEvent pEvent, ScenariWorkspace pScWsp, long pTimestamp) throws Exception {
    String vWspDefEvent;
    switch (pEvent.getType()) {
      case moved: {
        // In id mode a move leaves the workspace code unchanged, so it is only a properties
        // update.
        switch (fWspCodeMode) {
          case id:
            vWspDefEvent = WspDefEvent.TYPE_PROPERTIES_UPDATED;
            break;
          default: {
            // Le code d'atelier change avec le nom : on détruit l'ancienne
            // définition de l'atelier.
            ScenariWorkspace vOldScWsp = (ScenariWorkspace) ((NxEventMoved) pEvent).getOldNode();
            WspDefEvent vDeleteEvent = new WspDefEvent(WspDefEvent.TYPE_DELETED, new RenterioWspDefinition(this, vOldScWsp));
            fWspDefEventManager.dispatchEvent(vDeleteEvent);
            // Provoquera la création du nouvel atelier
            vWspDefEvent = WspDefEvent.TYPE_NEW;
          }
        }
        break;
      }

      case deleted:
        vWspDefEvent = WspDefEvent.TYPE_DELETED;
        break;

      default:
        vWspDefEvent = WspDefEvent.TYPE_PROPERTIES_UPDATED;
        break;
    }
    // On remet à jour les properties et éventuellement le timestamp du
    // workspace, les ressources en modification ne sont pas remontées !...
    NxSession vNxSession = getLocaleThreadSession();
    RenterioWspDefinition vWspDef = new RenterioWspDefinition(this, pScWsp);
    // The empty source URI designates the workspace root working node.
    NxSession.WorkingNode vWorkingNode = vNxSession.getWorkingNodeBySrcUri(vWspDef, "");
    if (vWorkingNode == null) {
      vWorkingNode = vNxSession.createWorkingNode(vWspDef, "");
    } else {
      // Il est nécessaire de forcer le newWspDef.
      // Le wsp code ne doit pas changer mais on ne sait jamais !...
      vWorkingNode.setNewWspDef(vWspDef);
    }
    // The scenari node is attached only while listeners run; the finally block detaches it and
    // ends the update cycle even if a listener throws.
    try {
      vWorkingNode.setScenariNode(pScWsp);
      WspDefEvent vEvent = new WspDefEvent(vWspDefEvent, vWspDef);
      fWspDefEventManager.dispatchEvent(vEvent);
    } finally {
      // Pour bien nettoyer
      vWorkingNode.setScenariNode(null);
      vWorkingNode.endUpdateCycle();
    }
  }

  /**
   * Récupère le contenu de la meta d'un atelier RenterioWsp.<br>
   * A défaut de meta enregistrée, utilise la meta fixée par un wsp package.
   */
  protected InputSource getWspMeta(RenterioWspDefinition pRenterioWspDefinition) throws Exception {
    String vWspMeta = pRenterioWspDefinition.getScWorkspace().readWspMeta();
    // An empty or null stored meta falls back to the wsptype.xml of the package resource
    // identified by fFixedWspMetaKey, and fails if no package is fixed or that resource cannot be found.
    if (vWspMeta == null || vWspMeta.length() == 0) {
      if (fFixedWspMetaKey != null) {
        IRes vRes = fFixedWspResMgr.searchLocalRes(fFixedWspMetaKey, null, null);
        if (vRes == null) throw LogMgr.newException("Wsppack not available : %s", new String[] { fFixedWspMetaKey });
        return new InputSource(new FileInputStream(new File(vRes.getLocalFile(), "wsptype.xml").getCanonicalFile()));
      }
      throw LogMgr.newException("Wsp meta not available : %s", new String[] { pRenterioWspDefinition.getWspCode() });
    }
    return new InputSource(new StringReader(vWspMeta));
  }

  /**
   * Enregistre la meta descriptive de l'atelier.
   * 
   * @param pRenterioWspDefinition
   *          L'atelier RenterioWsp
   * @param pNewWspMeta
   *          Le contenu de la meta
   * @throws Exception
   */
  protected void saveWspMeta(RenterioWspDefinition pRenterioWspDefinition, InputStream pNewWspMeta) throws Exception {
    ScenariWorkspace vScenariWorkspace = pRenterioWspDefinition.getScWorkspace();
    vScenariWorkspace.writeWspMeta(pNewWspMeta);
    vScenariWorkspace.save();
  }

  /**
   * Non publique.
   * 
   * @param pFixedWspMetaKey
   */
  protected void setFixedWspMetaKey(String pFixedWspMetaKey) {
    fFixedWspMetaKey = pFixedWspMetaKey;
  }

  /**
   * Non publique.
   * 
   * @param pFixedWspUpdtMgr
   */
  protected void setFixedWspResMgr(IResMgr pFixedWspUpdtMgr) {
    fFixedWspResMgr = pFixedWspUpdtMgr;
  }

  /**
   * Non publique.
   * 
   * @param pWspCodeMode
   */
  protected void setWspCodeMode(WspCodeMode pWspCodeMode) {
    fWspCodeMode = pWspCodeMode;
  }

  /**
   * Non publique.
   * 
   * @param pDefaultWspProps
   */
  protected void setDefaultWspProps(Element pDefaultWspProps) {
    fDefaultWspProps = pDefaultWspProps;
  }

  /**
   * Non publique.
   * 
   * @param pWspProviderProps
   */
  protected void setWspProviderProps(Element pWspProviderProps) {
    fWspProviderProps = pWspProviderProps;
  }

  /**
   * Notification liée à un événement externe du livedoc.
   * 
   * @param pEvent
   * @param pScNode
   * @param pTimestamp
   * @throws Exception
   */
  protected IHItem notifyExternalEventToSc(ScenariCallBack.NxEvent pEvent, ScenariNode pScNode, long pTimestamp) throws Exception {
    // modification externe
    if (sTrace.isEnabled()) {
      sTrace.publishDebug("External " + pEvent + " on " + pScNode.getPath());
    }
    CoreSession vSession = CoreSessionRenterio.getSession();
    ScenariStorageService vStorageSvc = getScenariStorageService();
    // Cas d'un move, on notifie un rafraichissement d'une Uri dans l'atelier
    // d'origine et dans l'atelier de destination
    ScenariWorkspace vNewWspNode = null;
    switch (pEvent.getType()) {
      case moved: {
        // Ancienne et nouvelle Uri calculées dans l'ancien workspace
        ScenariNode vOldNode = ((NxEventMoved) pEvent).getOldNode();
        ScenariWorkspace vOldWspNode = vStorageSvc.getNodeOwnerWorkspace(vSession, vOldNode);
        RenterioWspDefinition vOldWspDef = new RenterioWspDefinition(this, vOldWspNode);
        IHWorkspace vOldWsp = fRepos.getWsp(vOldWspDef.getWspCode(), false);
        if (vOldWsp != null) {
          // Old and new URIs are both built against the old workspace path, so a node moved into
          // another workspace is first seen as deleted and re-created within the origin workspace.
          String vOldSrcUriItem = RenterioSrcNode.buildSrcUriForLiveDoc(vOldWspNode.getPath(), vOldNode.getPath(), vOldNode.getId(), null);
          String vNewSrcUriItem = RenterioSrcNode.buildSrcUriForLiveDoc(vOldWspNode.getPath(), pScNode.getPath(), pScNode.getId(), null);
          NxSession vNxSession = getLocaleThreadSession();
          // Both working nodes must exist before refreshUri runs so that the workspace sees the
          // session state for each URI; the nested finally blocks remove them in reverse order
          // even if a refresh fails.
          NxSession.WorkingNode vOldWorkingNode = vNxSession.createWorkingNode(vOldWspDef, vOldSrcUriItem);
          try {
            NxSession.WorkingNode vNewWorkingNode = vNxSession.createWorkingNode(vOldWspDef, vNewSrcUriItem);
            try {
              vOldWorkingNode.setScenariNode(vOldNode instanceof ScenariItem ? new ScItemRemoved(vOldNode, pTimestamp, true)
                  : new ScSpaceRemoved(vOldNode, pTimestamp, true));
              vNewWorkingNode.setScenariNode(pScNode);
              vOldWsp.refreshUri(vOldSrcUriItem);
              vOldWsp.refreshUri(vNewSrcUriItem);
            } finally {
              vNxSession.removeWorkingNode(vNewWorkingNode);
            }
          } finally {
            vNxSession.removeWorkingNode(vOldWorkingNode);
          }
        }
        vNewWspNode = vStorageSvc.getNodeOwnerWorkspace(vSession, pScNode);
        // Both old and new URIs were refreshed in the old workspace above, so when the owner
        // workspace is unchanged the event is complete; otherwise control falls through to refresh
        // the destination workspace as well.
        if (vOldWspNode.getId().equals(vNewWspNode.getId())) {
          // Même atelier : le rafraichissement a déjà été fait
          break;
        }
        // Le noeud a été déplacé vers un autre atelier, on rafraichit aussi
        // l'atelier cible
      }

      case contentUpdated:
      case deleted: {
        // On a move, vNewWspNode was already resolved; for other events it is resolved here, and a
        // node with no owner workspace produces no notification and a null result.
        if (vNewWspNode == null) {
          vNewWspNode = vStorageSvc.getNodeOwnerWorkspace(vSession, pScNode);
          if (vNewWspNode == null) return null;
        }
        RenterioWspDefinition vWspDef = new RenterioWspDefinition(this, vNewWspNode);
        IHWorkspace vWsp = fRepos.getWsp(vWspDef.getWspCode(), false);
        if (vWsp != null) {
          // The source URI is the node path with the workspace path prefix removed, for example
          // "/ws/a/b.xml" under workspace "/ws" gives "/a/b.xml"; this assumes the node path
          // starts with the owner workspace path.
          String vSrcUriItem = pScNode.getPath().substring(vNewWspNode.getPath().length());
          // Notification de mise à jour interne de l'atelier
          NxSession vNxSession = getLocaleThreadSession();
          NxSession.WorkingNode vWorkingNode = vNxSession.createWorkingNode(vWspDef, vSrcUriItem);
          try {
            vWorkingNode.setScenariNode(pScNode);
            vWsp.refreshUri(vSrcUriItem);
          } finally {
            vNxSession.removeWorkingNode(vWorkingNode);
          }
          if (pScNode instanceof ScenariItem) {
            return vWsp.hGetItem(vSrcUriItem, null);
          }
        }
      }
      break;
    }
    return null;
  }

}
