package eu.velvevo.renterio.connector.src;

import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.IWspSrc.WspNodeType;
import com.velvevo.m.bdp.item.ItemDataKeys;
import com.velvevo.m.bdp.item.fs.WspSrcUtil;
import com.velvevo.src.ISrcContent;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.aspect.SrcAspectDef;
import com.velvevo.src.feature.copymove.ICopyMoveAspect;
import com.velvevo.src.feature.copymove.SrcFeatureCopyMove;
import com.velvevo.src.feature.fields.IFieldsCollector;
import com.velvevo.src.feature.fields.IFieldsProviderAspect;
import com.velvevo.src.feature.fields.IFieldsUpdaterAspect;
import com.velvevo.src.feature.fields.SrcFeatureFields;
import com.velvevo.src.feature.history.IHistoryNodeAspect;
import com.velvevo.src.feature.history.ITrashedNodesAspect;
import com.velvevo.src.feature.history.SrcFeatureHistory;
import com.velvevo.src.feature.ids.IFindNodeByIdAspect;
import com.velvevo.src.feature.ids.IFindUriByIdAspect;
import com.velvevo.src.feature.ids.IIdAspect;
import com.velvevo.src.feature.ids.SrcFeatureIds;
import com.velvevo.src.feature.rights.IAccessRightsAspect;
import com.velvevo.src.feature.streams.IWriteFromInputAspect;
import com.velvevo.src.feature.streams.SrcFeatureStreams;
import com.velvevo.src.feature.uris.SrcFeatureUris;
import com.velvevo.src.feature.versions.INetVersionNodeAspect;
import com.velvevo.src.feature.versions.SrcFeatureVersions;
import com.velvevo.src.helpers.base.SrcNodeBase;

import eu.velvevo.fw.log.LogMgr;
import eu.velvevo.renterio.connector.CoreSessionRenterio;
import eu.velvevo.renterio.connector.wsp.RenterioWspDefinition;
import eu.velvevo.renterio.connector.wsp.NxSession;
import eu.velvevo.renterio.connector.wsp.NxSession.WorkingNode;
import eu.velvevo.wsp.repos.WspUri;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.renterio.ecm.core.api.Blob;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentRef;
import org.renterio.ecm.core.api.impl.blob.InputStreamBlob;
import org.renterio.ecm.core.api.impl.blob.StringBlob;
import org.renterio.ecm.core.api.security.SecurityConstants;
import org.renterio.runtime.api.Framework;
import org.renterio.scenari.model.ScenariItem;
import org.renterio.scenari.model.ScenariItem.ResourceStatus;
import org.renterio.scenari.model.ScenariNode;
import org.renterio.scenari.model.ScenariSpace;
import org.renterio.scenari.model.ScenariWorkspace;
import org.renterio.scenari.service.ScenariStorageService;

/**
 * Implementation des ISrcNode pour un élément d'un wsp stocké dans Renterio.<br>
 * Cet élément encapsule un fichier ou un dossier (ou rien auparavant). <br>
 *
 */
public class RenterioSrcNode extends SrcNodeBase
      implements IWriteFromInputAspect, IFindUriByIdAspect, IFindNodeByIdAspect, IIdAspect, ICopyMoveAspect, IHistoryNodeAspect, ITrashedNodesAspect, INetVersionNodeAspect, IFieldsProviderAspect, IAccessRightsAspect, IFieldsUpdaterAspect {

   public static final ISrcAspectDef<RenterioSrcNode> NUXEOSRCNODE_ASPECT_TYPE = new SrcAspectDef<>(RenterioSrcNode.class);

   protected static final String URIRES_MONO = "";

   protected static final Blob EMPTYBLOB = new StringBlob("");

   /**
    * URI Spéciale utilisé pour exposer un élément externe au wsp.<br>
    * Pour cela on construit une URI conservant le nom et l'ext du fichier en construisant une sous URI préfixé par le /~ext/<UUID>
    */
   protected static final String PREFIXURI_EXTITEM = "/~ext/";

   /**
    * URI Spéciale utilisé pour exposer l'historique d'un element du wsp.<br>
    * Pour cela on construit une URI conservant le nom et l'ext du fichier en construisant une sous URI préfixé par le /~history/<UUID>
    */
   protected static final String PREFIXURI_HISTORYITEM = "/~history/";

   /**
    * URI Spéciale utilisé pour exposer les éléments supprimés d'un répertoire du wsp.<br>
    * Pour cela on construit une URI conservant le nom et l'ext du fichier en construisant une sous URI préfixé par le /~history~trash/<UUID>
    */
   protected static final String PREFIXURI_TRASHNODES = "/~history~trash/";

   /**
    * URI Spéciale utilisé pour exposer les versions publiées d'un élément du wsp<br>
    * Pour cela on construit une URI conservant le nom et l'ext du fichier en construisant une sous URI préfixé par le /~versions/<UUID>
    */
   protected static final String PREFIXURI_VERSIONSITEM = "/~versions/";

   /**
    * Retourne un SrcItem encapsulant un noeud dont l'uri est donné.
    * @param pWspDef Le wsp géré
    * @param pUri L'URI du noeud à créer.
    * @return L'item créé.
    * @throws Exception
    */
   public static RenterioSrcNode createRenterioSrcNode(RenterioWspDefinition pWspDef, String pUri) throws Exception {
      // Only item and resource URIs under the versions prefix get a version node; any other node
      // type there falls through to a plain RenterioSrcNode.
      if (pUri.startsWith(PREFIXURI_VERSIONSITEM)) {
         switch (WspSrcUtil.getWspNodeType(pUri)) {
            case item:
            case resource:
               return new RenterioVersionSrcItem(pWspDef, pUri);
            default:
         }
      } else if (pUri.startsWith(PREFIXURI_TRASHNODES)) {
         // Trashed URIs get their dedicated subclass whatever their node type.
         return new RenterioTrashedSrcNode(pWspDef, pUri);
      }
      return new RenterioSrcNode(pWspDef, pUri);
   }

   /**
    * @param pWspOwnerNxPath Le path du wsp propriétaire de l'item
    * @param pNodeNxPath Le path de l'item
    * @param pNodeNxId Si pNodeNxPath n'est pas dessous le path du wsp cet identiant est utilisé pour construire ou récupérer l'item 
    * @param pNodeSlashUriRes S'il y a de l'uriRes il doit commencer par /
    * @return L'URI résseource construite à partir des éléments donnés
    */
   public static String buildSrcUriForLiveDoc(String pWspOwnerNxPath, String pNodeNxPath, String pNodeNxId, String pNodeSlashUriRes) {
      if (SrcFeatureUris.isAncestorOrSameUri(pWspOwnerNxPath, pNodeNxPath)) {
         // Le node est sous le wsp de référence... donc on est "dans" le qui contient, on doit se contenter d'enlever la préfixe du wspParent
         // (ce qui reste commence par /)
         if (pNodeSlashUriRes != null) {
            // The owner path is stripped, so the remainder starts with "/". For example, the owner
            // "/w" and the node "/w/a/b.xml" give "/a/b.xml".
            return pNodeNxPath.substring(pWspOwnerNxPath.length()) + pNodeSlashUriRes;
         }
         return pNodeNxPath.substring(pWspOwnerNxPath.length());
      } // else
      // Le node n'est pas dessous le wsp de référence... donc on est "hors" de qui contient:
      // Ainis on on stocke sous la forme d'une URI dite "spéciale" /~ext/<FileId><ExtsFichier>
      // -> on utilise l'ext de fichier pour que Wsp sache construire un FS avec une extension et un mime par défaut si possible

      String vItemNameSuffix = pNodeNxPath.substring(pNodeNxPath.lastIndexOf('/'));
      // Only the last path segment, including its leading "/", is kept after the id. For example,
      // the id "abc" with the path "/x/y/doc.xml" gives "/~ext/abc/doc.xml", so the file extension
      // survives for mime detection.
      String vUri = PREFIXURI_EXTITEM + pNodeNxId + vItemNameSuffix;
      return pNodeSlashUriRes != null ? vUri + pNodeSlashUriRes : vUri;
   }

   /**
    * @param pScNode
    * @param pPrefixUri
    * @return L'URI ressource construite à partir des éléments donnés
    */
   public static String buildSrcUriForSpecialDoc(ScenariNode pScNode, String pPrefixUri) {
      String vPath = pScNode.getPath();
      String vId = pScNode.getId();
      // Same shape as the external URI: prefix + id + "/name.ext". extractIdFromSpecialUri relies
      // on that "/" to cut the id back out.
      String vItemNameSuffix = vPath.substring(vPath.lastIndexOf('/'));
      return pPrefixUri + vId + vItemNameSuffix;
   }

   /**
    * Le wsp dans lequel l'objet courant est déclaré.
    */
   protected RenterioWspDefinition fWspDef;

   /**
    * Le genre de cet objet dans le Wsp.
    */
   protected WspNodeType fNodeType;

   /**
    *    <li><code>- fUriItem :</code> représente le chemin de l'item correspondant au node de fUri (sans prise en compte du uriRes),
    *    null pour un space ou un wsp</li>
    *    <li><code>- fUriRes :</code> uri du file dans l'item, null pour un space ou un wsp</li>
    */
   protected String fUriItem;
   protected String fUriRes;

   /**
    * Le constructeur qui fait le pré-traitement des uri (type de noeud, uri de l'item et uriRes).
    */
   protected RenterioSrcNode(RenterioWspDefinition pWspDef, String pUri) {
      fWspDef = pWspDef;
      fUri = pUri;
      fNodeType = WspSrcUtil.getWspNodeType(fUri);
      // Space and wsp nodes carry no item or uriRes. Methods that test fUriRes for null use this
      // to reject them as files.
      switch (fNodeType) {
         case space:
         case wsp:
            fUriItem = null;
            fUriRes = null;
            break;
         case item:
            fUriItem = pUri;
            // For an item, uriRes is the empty main stream, and the id code later tests for
            // exactly this constant.
            fUriRes = URIRES_MONO;
            break;
         case resource:
            fUriItem = WspSrcUtil.extractItemUri(fUri);
            fUriRes = WspSrcUtil.extractItemUriRes(fUri);
            break;
      }
   }

   @SuppressWarnings("unchecked")
   @Override
   public Object getAspect(ISrcAspectDef pDefinition) throws Exception {
      if (pDefinition == IWriteFromInputAspect.TYPE)
         return this;
      if (pDefinition == IFindNodeByIdAspect.TYPE)
         return this;
      if (pDefinition == IFindUriByIdAspect.TYPE)
         return this;
      if (pDefinition == IIdAspect.TYPE)
         return this;
      if (pDefinition == ICopyMoveAspect.TYPE)
         return this;
      if (pDefinition == IHistoryNodeAspect.TYPE)
         return this;
      if (pDefinition == INetVersionNodeAspect.TYPE)
         return this;
      if (pDefinition == IFieldsProviderAspect.TYPE)
         return this;
      if (pDefinition == IAccessRightsAspect.TYPE)
         return this;
      if (pDefinition == RenterioSrcNode.NUXEOSRCNODE_ASPECT_TYPE)
         return this;
      if (pDefinition == IFieldsUpdaterAspect.TYPE)
         return this;
      if (pDefinition == ITrashedNodesAspect.TYPE)
         return this;
      return super.getAspect(pDefinition);
   }

   protected IHWorkspace getWorkspace() throws Exception {
      // The second argument of getWsp is passed as true.
      return fWspDef.getRenterioWspProvider().getRepository().getWsp(fWspDef.getWspCode(), true);
   }

   @Override
   public ISrcNode findNodeByUri(String pUri) throws Exception {
      return RenterioSrcNode.createRenterioSrcNode(fWspDef, pUri);
   }

   @Override
   public ISrcNode findNodeChild(String pChildName) throws Exception {
      String vUri = fUri + "/" + pChildName;
      return RenterioSrcNode.createRenterioSrcNode(fWspDef, vUri);
   }

   @Override
   public List<ISrcNode> listChildrenNodes(List<ISrcNode> pListToAppend) throws Exception {
      List<String> vNames = listChildrenNames(null, 0);
      if (vNames == null)
         return null;
      // The empty case returns an immutable list; the pListToAppend argument is never used by this
      // method.
      if (vNames.size() == 0)
         return Collections.emptyList();
      List<ISrcNode> vChildren = new ArrayList<>(vNames.size());
      for (String vName : vNames) {
         vChildren.add(RenterioSrcNode.createRenterioSrcNode(fWspDef, fUri + '/' + vName));
      }
      return vChildren;

   }

   @Override
   public List<String> listChildrenNames(List<String> pListToAppend, int pStatusChildren) throws Exception {
      ScenariNode vScNode = getScenariNode();
      if (vScNode == null)
         return null;
      List<String> vNames;
      switch (fNodeType) {
         case wsp:
         case space:
            ScenariSpace vSpace = (ScenariSpace) vScNode;
            vNames = vSpace.getChildrenNames();
            if (pStatusChildren == 0) {
               if (pListToAppend != null) {
                  pListToAppend.addAll(vNames);
                  return pListToAppend;
               } else {
                  return vNames;
               }
            } else {
               // Only pStatusChildren == 0 (all statuses) is supported; any other value throws.
               throw new Exception("listChildrenNames with pStatusChildren != ALL_STATUS not implemented...");
            }
         case item:
         case resource:
            ScenariItem vItem = (ScenariItem) vScNode;
            List<String> vPaths = vItem.getChildrenResourcePaths(fUriRes);
            if (vPaths == null)
               return null;
            if (vPaths.size() == 0)
               return Collections.emptyList(); // On peut occasionnelment gagner un peu de mémoire et de temps!
            // When a list is passed in, names are appended to it and that same list is returned.
            vNames = pListToAppend != null ? pListToAppend : new ArrayList<String>(vPaths.size());
            if (pStatusChildren == 0) {
               if (fUriRes.length() > 0) {
                  for (String vPath : vPaths) {
                     // The stored paths are full uriRes values; the "+ 1" also drops the slash
                     // after the parent uriRes. For example, "/a" and "/a/b" give "b".
                     vNames.add(vPath.substring(fUriRes.length() + 1)); // -> on enlève le uriRes/
                  }
               } else {
                  for (String vPath : vPaths) {
                     vNames.add(vPath.substring(1)); // -> on enlève le premier /
                  }
               }
            } else {
               throw new Exception("listChildrenNames with pStatusChildren != ALL_STATUS not implemented...");
            }
            break;
         default:
            return null;
      }
      return vNames;
   }

   @Override
   public ISrcContent findContentByUri(String pUri) throws Exception {
      return RenterioSrcNode.createRenterioSrcNode(fWspDef, pUri);
   }

   @Override
   public boolean createAsFile() throws Exception {
      if (fUriRes == null) {
         return false; // Cet item ne représente pas un fichier
      }
      IHWorkspace vWsp = getWorkspace();
      // Creation runs under the workspace monitor so that the existence check and the creation
      // cannot interleave with another thread.
      synchronized (vWsp) {
         ScenariNode vParent = getOrCreateParent(fUri);
         if (vParent == null)
            return false;
         if (vParent instanceof ScenariSpace) {
            // Cas ou l'on crée le premier fichier d'un nouveau dossier
            ScenariSpace vParentSpace = (ScenariSpace) vParent;
            // getScenariNode garentit d'avoir le bon node
            if (getScenariNode() != null) // Si l'item existe déjà -> false
               return false;
            ScenariItem vItem = vParentSpace.createItem(getSrcName());
            // A new item starts with an empty main stream at uriRes "" so it exists as a file
            // right away.
            vItem.setResource("", EMPTYBLOB);
            save(vItem);
         } else {
            ScenariItem vSCItem = (ScenariItem) vParent;
            // Item existe déjà -> on vérifie qu'il n'est pas déjà un fichier => sinon d'erreur.
            switch (vSCItem.getResourceStatus(fUriRes)) {
               case FILE:
               case FOLDER:
                  return false;
               case NONE:
                  vSCItem.setResource(fUriRes, EMPTYBLOB);
                  save(vSCItem);
                  break;
               default:
            }
         }
         return true;
      }
   }

   /**
    *
    * @param pUri
    * @return La parent du <code>pUri</code>. Cette méthode créé le parent si nécessaire récursivement!
    * @throws Exception Si les créations demandés pour construire le parent
    * n'est pas possible car l'un des éléments existe mais n'est pas un item.
    * ATTENTION : pour une URI existante mais qui n'est pas un item, la méthode retourne null.
    */
   protected ScenariNode getOrCreateParent(String pUri) throws Exception {
      // An empty URI has no parent and returns null. A URI without any slash would make
      // substring(0, -1) throw.
      if (pUri.length() == 0)
         return null;
      ScenariNode vParent;
      int vSlashOffset = pUri.lastIndexOf('/');
      String vParentUri = pUri.substring(0, vSlashOffset);
      WspNodeType vNodeType = WspSrcUtil.getWspNodeType(vParentUri);
      switch (vNodeType) {
         case wsp:
            vParent = fWspDef.getScWorkspace();
            break;
         case space:
            // createAsFolder va créer le Node pour l'URI si nécessaire.
            RenterioSrcNode vSrcParent = RenterioSrcNode.createRenterioSrcNode(fWspDef, vParentUri);
            vParent = vSrcParent.getScenariNode();
            // Missing spaces are created on demand, which makes parent creation recursive up the
            // URI.
            if (vParent == null) {
               vSrcParent.createAsFolder();
               vParent = vSrcParent.getScenariNode();
            }
            break;
         case item:
            vSrcParent = RenterioSrcNode.createRenterioSrcNode(fWspDef, vParentUri);
            vParent = vSrcParent.getScenariNode();
            if (vParent != null) {
               // A parent item whose main stream is a file cannot hold children, so null signals
               // that creation must fail.
               if (((ScenariItem) vParent).getResourceStatus("") == ScenariItem.ResourceStatus.FILE) {
                  // Le parent "visé" n'est pas un dossier mais un fichier de même bien nommé
                  // Un parent ne peut correspondre qu'à un noeud ... le dossier !
                  return null;
               }
            } else {
               // L'item parent n'existe pas -> On le créé.
               vSrcParent.createAsFolder();
               vParent = vSrcParent.getScenariNode();
            }
            break;
         case resource:
            // A nested resource first resolves its own enclosing item recursively. A null result
            // there gives a NullPointerException on the next call.
            ScenariItem vScItem = (ScenariItem) getOrCreateParent(vParentUri);
            String vUriRes = WspSrcUtil.extractItemUriRes(vParentUri);
            switch (vScItem.getResourceStatus(vUriRes)) {
               case NONE:
                  vScItem.setResource(vUriRes, null); // Car ici on est en ajout le parent => OK. On fait un refresh du resourceStatus
                  return vScItem;
               case FILE:
                  // On ne peut pas rajouter d'item sous un fichier
                  return null;
               case FOLDER:
                  // Pas d'exception... l'item parent existe bien et est déjà un dossier
                  return vScItem;
               default:
                  return null;
            }
         default:
            return null; // Normalement ne doit pas arriver
      }
      return vParent;
   }

   @Override
   public boolean createAsFolder() throws Exception {
      ScenariSpace vParentSpace;
      IHWorkspace vWsp = getWorkspace();
      synchronized (vWsp) {
         ScenariNode vParent = getOrCreateParent(fUri);
         if (vParent == null)
            return false;

         if (vParent instanceof ScenariSpace) { // C'est un dossier ou un wsp
            vParentSpace = (ScenariSpace) vParent;
            // getScenariNode garentit d'avoir le bon node
            if (getScenariNode() != null) // Si l'item existe déjà -> false
               return false;
            // Under a space only items and subspaces can be created; a resource URI returns false.
            if (fNodeType == WspNodeType.item) {
               save(vParentSpace.createItem(getSrcName()));
            }
            else if (fNodeType == WspNodeType.space) {
               save(vParentSpace.createSubSpace(getSrcName()));
            }
            else return false; // Ajoute correspond à un noeud Item ou Space
         } else {
            ScenariItem vParentItem = (ScenariItem) vParent;
            switch (vParentItem.getResourceStatus(fUriRes)) {
               case FILE:
               case FOLDER:
                  return false; // Déjà existant -> erreur
               case NONE:
                  // A null blob marks the resource as a folder.
                  vParentItem.setResource(fUriRes, null);
                  save(vParentItem);
                  break;
            }
         }
         return true;
      }
   }

   @Override
   public int getContentSize() throws Exception {
      switch (fNodeType) {
         case item:
         case resource:
            ScenariItem vItem = (ScenariItem) getScenariNode();
            if ((vItem != null) && (vItem.getResourceStatus(fUriRes) == ResourceStatus.FILE)) {
               // The blob length is cast to int, so sizes above Integer.MAX_VALUE wrap.
               return (int) vItem.getResource(fUriRes).getLength();
            }
            return 0;
         case space:
         case wsp:
            default:
               return 0;
      }
   }

   @Override
   public int getContentStatus() throws Exception {
      ScenariNode vScNode = getScenariNode();
      if (vScNode == null)
         return -1;
      switch (fNodeType) {
         case item:
         case resource:
            ScenariItem vItem = (ScenariItem) vScNode;
            // TODO : Si c'est un uriRes externe car un des parents n'est pas cohérents on doit renvoyer CONTENT_NONE??
            switch (vItem.getResourceStatus(fUriRes)) {
               case FILE:
                  return 1;
               case NONE:
                  return -1;
               case FOLDER:
                  return 2;
            }
            break;
         case space:
         case wsp:
            return vScNode.isVisible() ? 2 : -1;
      }
      return -1;
   }

   @Override
   public long getLastModif() throws Exception {
      ScenariNode vSrcNode = getScenariNode();
      if (vSrcNode == null) {
         return 0;
      }
      return vSrcNode.getTimestamp();
   }

   @Override
   public long getLastModifWithChildren() throws Exception {
      switch (fNodeType) {
         case space:
         case wsp:
            // Spaces do not compute a timestamp that covers their children; -1 is returned.
            return -1;
         default:
            return getLastModif();
      }
   }

   @Override
   public InputStream newInputStream(boolean pEnsureBuffered) throws Exception {
      if (fUriRes == null) {
         return null;
      }
      ScenariItem vItem = (ScenariItem) getScenariNode();
      if (vItem == null)
         return null;
      Blob vBlob = vItem.getResource(fUriRes);
      if (vBlob == null)
         return null;
      return pEnsureBuffered ? new BufferedInputStream(vBlob.getStream()) : vBlob.getStream();
   }

   @Override
   public OutputStream newOutputStream(boolean pEnsureBuffered) throws Exception {
      // Writes go through writeFrom via a redirecting stream, so creation and saving happen in one
      // place.
      return new SrcFeatureStreams.RedirectOutpuStreamToWriteFrom(this);
   }

   @Override
   public void writeFrom(InputStream pIn) throws Exception {
      ScenariItem vScenariItem = (ScenariItem) getScenariNode();
      if (vScenariItem == null) { // Le fichier n'existe pas -> on le créé
         // A missing file is created first, so the following setResource has a node to write into.
         createAsFile();
         vScenariItem = (ScenariItem) getScenariNode();
      }
      // Le Blob encapsule directement l'InputStream
      Blob vBlob = new InputStreamBlob(pIn);
      vScenariItem.setResource(fUriRes, vBlob);
      save(vScenariItem);
   }

   @Override
   public boolean removeSrc() throws Exception {
      ScenariNode vScNode = getScenariNode();
      if (vScNode == null) {
         return false; // La ressource n'existe pas => on ne peut pas la supprimer!
      }
      IHWorkspace vWsp = getWorkspace();
      synchronized (vWsp) {
         switch (fNodeType) {
            case item:
               // Removal of an item must happen inside an update cycle. When none is open, a
               // temporary one is opened and always ended in finally, even if remove fails.
               WorkingNode vWorkingNode = fWspDef.getCurrentSession().getWorkingNodeBySrcUri(fWspDef, fUriItem);
               if (vWorkingNode == null) {
                  // Hors update cycle -> on en crée un le temps de la suppression
                  vWorkingNode = fWspDef.getCurrentSession().createWorkingNode(fWspDef, fUriItem);
                  try {
                     vWorkingNode.setScenariNode(vScNode);
                     vScNode.remove();
                  } finally {
                     vWorkingNode.endUpdateCycle();
                  }
               } else {
                  vWorkingNode.setScenariNode(vScNode);
                  vScNode.remove();
               }
               break;
            case resource:
               ScenariItem vItem = (ScenariItem) vScNode;
               // A resource is removed from its item, which is then saved. If nothing was deleted,
               // the method returns false without saving.
               if (vItem.deleteResource(fUriRes))
                  save(vItem);
               else
                  return false;
               break;
            case space:
               NxSession vNxSession = fWspDef.getCurrentSession();
               try {
                  // The working-thread flag is set only around the remove and is always reset,
                  // even when remove throws.
                  vNxSession.setWorkingThread(true);
                  vScNode.remove();
               } finally {
                  vNxSession.setWorkingThread(false);
               }
               break;
            case wsp:
               // Deleting a whole workspace through a node is refused.
               throw LogMgr.newException("Delete workspace is not allowed by this way");
            default:
               return false;
         }
         return true;
      }
   }

   @Override
   public String getSrcId(boolean pCreateIfNone) throws Exception {
      CoreSession vSession = CoreSessionRenterio.getSession();
      ScenariStorageService vSvc = Framework.getService(ScenariStorageService.class);
      String vNxId = null;
      if (fUri.startsWith(PREFIXURI_EXTITEM)) {
         vNxId = extractIdFromSpecialUri(fUri, PREFIXURI_EXTITEM);
      }
      else
         if (fUri.startsWith(PREFIXURI_HISTORYITEM)) {
            vNxId = extractIdFromSpecialUri(fUri, PREFIXURI_HISTORYITEM);
         }
         else
            if (fUri.startsWith(PREFIXURI_VERSIONSITEM)) {
               vNxId = extractIdFromSpecialUri(fUri, PREFIXURI_VERSIONSITEM);
            }
            else {
               String vRenterioPathItem;
               switch (fNodeType) {
                  case item:
                     WorkingNode vWorkingNode = fWspDef.getCurrentSession().getWorkingNodeBySrcUri(fWspDef, fUriItem);
                     // A node in the current update cycle gives its id directly. Otherwise control
                     // falls through to the path lookup in the space case.
                     if ((vWorkingNode != null) && (vWorkingNode.getScNode() != null)) {
                        // -> Le node existe dans le wsp
                        vNxId = vWorkingNode.getScNode().getId();
                        break;
                     }
                     // Sinon on le recherche par son path
                  case space:
                     String vRenterioPath = fWspDef.getRenterioPath() + fUri;
                     if (pCreateIfNone) {
                        IHWorkspace vWsp = getWorkspace();
                        // Looking up with creation enabled is serialized on the workspace, while a
                        // plain lookup is not.
                        synchronized (vWsp) {
                           vNxId = vSvc.getIdForPath(vSession, vRenterioPath, pCreateIfNone);
                        }
                     } else {
                        vNxId = vSvc.getIdForPath(vSession, vRenterioPath, pCreateIfNone);
                     }
                     break;
                  case resource:
                     if (pCreateIfNone) {
                        IHWorkspace vWsp = getWorkspace();
                        synchronized (vWsp) {
                           // A resource shares the Renterio document of its item; its uriRes is
                           // appended to the id afterwards.
                           vRenterioPathItem = fWspDef.getRenterioPath() + fUriItem;
                           vNxId = vSvc.getIdForPath(vSession, vRenterioPathItem, pCreateIfNone);
                        }
                     } else {
                        vRenterioPathItem = fWspDef.getRenterioPath() + fUriItem;
                        vNxId = vSvc.getIdForPath(vSession, vRenterioPathItem, pCreateIfNone);
                     }
                     break;
                  case wsp:
                     vNxId = fWspDef.getScWorkspace().getId();
                     break;
               }
            }
      if (vNxId != null) {
         // This is a reference comparison, not equals: only the URIRES_MONO constant that the
         // constructor assigns for an item node skips the suffix. A resource node whose extracted
         // uriRes is some other empty string still gets "/" appended to the id.
         if (fUriRes != null && fUriRes != URIRES_MONO) {
            return SrcFeatureIds.buildSrcIdFromIdValue(vNxId + '/' + fUriRes);
         } // else
         return SrcFeatureIds.buildSrcIdFromIdValue(vNxId);
      } // else
      return null;
   }

   protected String extractIdFromSpecialUri(String pUri, String pPrefix) {
      // The id ends at the first "/" after the prefix. For example, "/~ext/abc/doc.xml" with the
      // prefix "/~ext/" gives "abc". A URI with no slash after the id makes indexOf return -1, and
      // substring then throws.
      int vNameOffset = pUri.indexOf("/", pPrefix.length());
      return pUri.substring(pPrefix.length(), vNameOffset);
   }

   @Override
   public ISrcNode findNodeById(String pId) throws Exception {
      String vUri = findUriById(pId);
      return vUri != null ? RenterioSrcNode.createRenterioSrcNode(fWspDef, vUri) : null;
   }

   @Override
   public String findUriById(String pSrcId) throws Exception {
      // Récupère l'ID
      String vNxId = SrcFeatureIds.extractIdValueFromSrcId(pSrcId);
      String vSlashUriRes = null;
      // A slash at position 0 is ignored (vSlash > 0), so only "id/uriRes" forms are split. The
      // part after the id keeps its leading "/" so it can be appended to a URI directly.
      int vSlash = vNxId.indexOf('/');
      if (vSlash > 0) {
         vSlashUriRes = vNxId.substring(vSlash);
         vNxId = vNxId.substring(0, vSlash);
      }
      // Cherche le node si il existe
      ScenariNode vScNode = null;
      // Nodes being updated in the current session take precedence over the stored state, so
      // unsaved changes are seen.
      WorkingNode vWorkingNode = fWspDef.getCurrentSession().getWorkingNodeByNxId(vNxId);
      if ((vWorkingNode != null) && (vWorkingNode.getScNode() != null)) {
         vScNode = vWorkingNode.getScNode();
      } else {
         CoreSession vSession = CoreSessionRenterio.getSession();
         ScenariStorageService vSvc = Framework.getService(ScenariStorageService.class);
         vScNode = vSvc.getNodeById(vSession, vNxId, null);
      }
      if (vScNode == null) {
         return null;
      }
      // Si le node est une version
      // 1 - soit c'est une version d'historique dans ce cas c'est une URI spéciale dans tous les cas : /~history/<id><nom_du_fichier.ext
      // 2 - soit c'est un ID de versions publiées (par net) => /~versions/<id><nom_du_fichier.ext
      if (vScNode.isVersion()) {
         // Any version origin other than history is treated as a published version.
         switch (vScNode.getVersionOrigin()) {
            case history:
               return buildSrcUriForSpecialDoc(vScNode, PREFIXURI_HISTORYITEM);
            default:
               return buildSrcUriForSpecialDoc(vScNode, PREFIXURI_VERSIONSITEM); // published VersionOrigin
         }
      }
      // Le node ne correspond pas à une version...
      return buildSrcUriForLiveDoc(fWspDef.getRenterioPath(), vScNode.getPath(), vNxId, vSlashUriRes);
   }

   @Override
   public void copyFrom(ISrcNode pFrom) throws Exception {
      if (fNodeType != WspNodeType.item)
         SrcFeatureCopyMove.defaultCopy(pFrom, this); // Sauf pour item ici on attend que sous l'hypothèse que tout soit déjà initialisé sur pFrom
      else {
         RenterioSrcNode vFromNode = (RenterioSrcNode) pFrom.getAspect(NUXEOSRCNODE_ASPECT_TYPE);
         if (vFromNode != null) {
            ScenariNode vFromSCNode = vFromNode.getScenariNode();
            ScenariNode vNode = getScenariNode(); // Le item a été créé par avance!
            if ((vNode != null) && (vNode instanceof ScenariItem) && (vFromSCNode instanceof ScenariItem)) {
               ((ScenariItem) vNode).copyContentFrom((ScenariItem) vFromSCNode);
               // The copied main stream is still named after the source; it is renamed to match
               // the target before saving.
               xRenameMainStream((ScenariItem) vNode, vFromSCNode.getName());
               save(vNode);
            } else {
               SrcFeatureCopyMove.defaultCopy(pFrom, this);
            }
         } // else
         else SrcFeatureCopyMove.defaultCopy(pFrom, this);
      }
   }

   @Override
   public void moveFrom(ISrcNode pFrom) throws Exception {
      // Cas ou l'on est dans un wsp
      RenterioSrcNode vFromNode = (RenterioSrcNode) pFrom.getAspect(NUXEOSRCNODE_ASPECT_TYPE);
      if (vFromNode != null) {
         IHWorkspace vWsp = getWorkspace();
         switch (fNodeType) {
            case item:
               if (vFromNode.fNodeType == fNodeType) {
                  CoreSession vSession = CoreSessionRenterio.getSession();
                  ScenariNode vFromSCNode = vFromNode.getScenariNode();
                  ScenariStorageService vSvc = Framework.getService(ScenariStorageService.class);
                  ScenariSpace vParent;
                  synchronized (vWsp) {
                     // The destination parent is created if needed. The cast assumes that an
                     // item's parent is a space.
                     vParent = (ScenariSpace) getOrCreateParent(fUri);
                  }
                  WorkingNode vWorkingNode = fWspDef.getCurrentSession().getWorkingNodeBySrcUri(fWspDef, fUriItem);
                  if (vWorkingNode == null) {
                     vWorkingNode = fWspDef.getCurrentSession().createWorkingNode(fWspDef, fUriItem);
                     try {
                        // The working node first holds the source node and is then switched to the
                        // moved node, so the cycle ends on the node at its new location.
                        vWorkingNode.setScenariNode(vFromSCNode);

                        ScenariNode vItemScNode;
                        synchronized (vWsp) {
                           vItemScNode = vSvc.move(vSession, vFromSCNode, vParent, getSrcName());
                        }
                        xRenameMainStream((ScenariItem) vItemScNode, vFromSCNode.getName());
                        vWorkingNode.setScenariNode(vItemScNode);

                     } finally {
                        vWorkingNode.endUpdateCycle();
                     }
                  } else {
                     vWorkingNode.setScenariNode(vFromSCNode);

                     ScenariNode vItemScNode;
                     synchronized (vWsp) {
                        vItemScNode = vSvc.move(vSession, vFromSCNode, vParent, getSrcName());
                     }
                     xRenameMainStream((ScenariItem) vItemScNode, vFromSCNode.getName());
                     vWorkingNode.setScenariNode(vItemScNode);
                  }
                  return;
               } // else
               break;
            case space:
               throw LogMgr.newException("Space move is not allowed by this way");
            case wsp:
               throw LogMgr.newException("Workspace move is not allowed by this way");
         }
      }
      // Sinon on applique le move par défaut
      SrcFeatureCopyMove.defaultMove(pFrom, this);
   }

   protected void xRenameMainStream(ScenariItem pNode, String pOldName) throws Exception {
      // The main stream is stored under "/" + item name. For example, renaming "a.xml" to "b.xml"
      // moves "/a.xml" to "/b.xml". The caller must save afterwards.
      String vOldUriRes = "/" + pOldName;
      Blob vRes = pNode.getResource(vOldUriRes);
      if (vRes != null) {
         // On supprime le strema main avec l'ancien nom
         pNode.deleteResource(vOldUriRes);
         // On remet le stream avec le bon nom
         pNode.setResource("/" + pNode.getName(), vRes);
         // Pas de save alors c'est à faire apr l'appelant!
      }
   }

   /**
    * @return Le noeud de l'item encapsulé.
    * @throws Exception Si un problème lors de sa recherche au sein du wsp
    */
   public ScenariNode getScenariNode() throws Exception {
      if (fUriItem != null) {
         // 1 On recherche d'abord dans working node
         WorkingNode vWorkingNode = fWspDef.getCurrentSession().getWorkingNodeBySrcUri(fWspDef, fUriItem);
         if (vWorkingNode != null) {
            ScenariNode vScNode = vWorkingNode.getScNode();
            if (vScNode != null) {
               // On le trouve dans le working node
               return vScNode;
            }
         }
      }
      // 2 Si non On le recherche dans le wsp
      return xCreateScenariNode();
   }

   /**
    * La recherche du node après s'être assuré de l'avoir remonté de la workingNode.<br>
    * ATTENTION : cette méthode ne met pas a jour la workingNode -> si besoin de maj l'appelant doit placer le node renvoyé dans la working node
    * (en relisant d'abord la workingNode).
    * @return Le scnode recherché dans le wsp
    * @throws Exception
    */
   protected ScenariNode xCreateScenariNode() throws Exception {
      CoreSession vSession = CoreSessionRenterio.getSession();
      ScenariStorageService vSvc = Framework.getService(ScenariStorageService.class);
      // Special URIs are resolved by the Renterio id embedded in them, not by path.
      if (fUri.startsWith(PREFIXURI_EXTITEM)) {
         String vId = extractIdFromSpecialUri(fUri, PREFIXURI_EXTITEM);
         return vSvc.getNodeById(vSession, vId, false);
      }
      else
         if (fUri.startsWith(PREFIXURI_HISTORYITEM)) {
            String vId = extractIdFromSpecialUri(fUri, PREFIXURI_HISTORYITEM);
            return vSvc.getNodeById(vSession, vId, false);
         }
         else
            if (fUri.startsWith(PREFIXURI_VERSIONSITEM)) {
               String vId = extractIdFromSpecialUri(fUri, PREFIXURI_VERSIONSITEM);
               return vSvc.getNodeById(vSession, vId, false);
            }
      switch (fNodeType) {
         case item:
         case space:
            String vRenterioPath = fWspDef.getRenterioPath() + fUri;
            return vSvc.getNodeByPath(vSession, vRenterioPath);
         case resource:
            // A resource is looked up through its item's path, since uriRes lives inside the item
            // document.
            String vRenterioPathItem = fWspDef.getRenterioPath() + fUriItem;
            return vSvc.getNodeByPath(vSession, vRenterioPathItem);
         case wsp:
            return fWspDef.getScWorkspace();
      }
      return null;
   }

   /**
    * Plaque le <code>pScNode</code> dans le wsp en fonction de cet élément.<br>
    * Crée une update cycle si nécessaire (si on n'est pas déjà dans un)
    * @param pScNode à persister dans le wsp
    * @throws Exception
    */
   protected void save(ScenariNode pScNode) throws Exception {
      switch (fNodeType) {
         case item:
         case resource:
            WorkingNode vWorkingNode = fWspDef.getCurrentSession().getWorkingNodeBySrcUri(fWspDef, fUriItem);
            // Inside an update cycle, the node is only attached and persisted when the cycle ends.
            // Outside of one, a cycle is opened and closed immediately to persist.
            if (vWorkingNode != null) { // -> on est dans un update cycle
               vWorkingNode.setScenariNode(pScNode);
            } else { // On est en dehors d'un update cycle -> on créé un update cycle.
               NxSession vNxSession = fWspDef.getCurrentSession();
               vWorkingNode = vNxSession.createWorkingNode(fWspDef, fUriItem);
               vWorkingNode.setScenariNode(pScNode);
               vWorkingNode.endUpdateCycle();
            }
            break;
         case space:
         case wsp:
            NxSession vNxSession = fWspDef.getCurrentSession();
            try {
               // Spaces and workspaces are saved directly, with the working-thread flag set and
               // reset in finally.
               vNxSession.setWorkingThread(true);
               pScNode.save();
            } finally {
               vNxSession.setWorkingThread(false);
            }
            break;
      }
   }

   /**
    * @return Le wsp dans lequel l'élément encapsulé se trouve.
    */
   public RenterioWspDefinition getWspDef() {
      return fWspDef;
   }

   @Override
   public List<ISrcNode> getHistoryNodes() throws Exception {
      if (fNodeType != WspNodeType.item) {
         return null;
      }
      ScenariItem vScItem = (ScenariItem) getScenariNode();
      // Only items have history; any other node type returns null. A missing node makes this call
      // fail.
      List<ScenariItem> vHistory = vScItem.getHistory();
      List<ISrcNode> vVersions = new ArrayList<>(vHistory.size());
      for (ScenariItem vEntry : vHistory) {
         vVersions.add(RenterioSrcNode.createRenterioSrcNode(fWspDef, buildSrcUriForSpecialDoc(vEntry, PREFIXURI_HISTORYITEM)));
      }
      return vVersions;

   }

   @Override
   public ISrcNode getHistoryNode(String pRefUri) throws Exception {
      return SrcFeatureIds.findNodeByRefUri(this, pRefUri);
   }

   @Override
   public List<ISrcNode> getTrashedNodes() throws Exception {
      // Only spaces and workspaces list trashed children; other node types return null.
      if ((fNodeType != WspNodeType.space) && (fNodeType != WspNodeType.wsp)) {
         return null;
      }
      ScenariSpace vScSpace = (ScenariSpace) getScenariNode();
      List<ScenariNode> vTrashedScNodes = vScSpace.getTrashedChildren();
      List<ISrcNode> vTrashedNodes = new ArrayList<>(vTrashedScNodes.size());
      for (ScenariNode vEntry : vTrashedScNodes) {
         vTrashedNodes.add(RenterioSrcNode.createRenterioSrcNode(fWspDef, buildSrcUriForSpecialDoc(vEntry, PREFIXURI_TRASHNODES)));
      }
      return vTrashedNodes;
   }

   @Override
   public ISrcNode getTrashedNode(String pRefUri) throws Exception {
      return SrcFeatureIds.findNodeByRefUri(this, pRefUri);
   }

   @Override
   public void fillFields(IFieldsCollector pFieldsToCollect) throws Exception {
      pFieldsToCollect.startIterate();
      ScenariNode vScNode = null;
      boolean vScNodeSearched = false;
      // The node is looked up at most once per call, and only when a requested key needs it.
      for (String vKeyData = pFieldsToCollect.nextUnfilledDataKey(); vKeyData != null; vKeyData = pFieldsToCollect.nextUnfilledDataKey()) {
         // Keys are compared by reference, so they must be the shared constants.
         if (vKeyData == SrcFeatureFields.DATAKEY_MODIFICATIONUSER) {
            if (!vScNodeSearched) {
               vScNodeSearched = true;
               vScNode = getScenariNode();
            }
            if (vScNode != null) {
               pFieldsToCollect.setData(vKeyData, vScNode.getModificationUser());
            }
         } else if (vKeyData == SrcFeatureHistory.DATAKEY_LIVEURI) {
            if (!vScNodeSearched) {
               vScNodeSearched = true;
               vScNode = getScenariNode();
            }
            if (vScNode != null) {
               if (vScNode.isVersion()) {
                  String vSourceId = SrcFeatureIds.buildSrcIdFromIdValue(vScNode.getLiveId());
                  pFieldsToCollect.setData(vKeyData, findUriById(vSourceId));
               }
               // Dans le cas ou l'on n'est pas une version... mais un item supprimé : son uri live est construite depuis son path et son id
               else if (this instanceof RenterioTrashedSrcNode) {
                  pFieldsToCollect.setData(vKeyData, RenterioSrcNode.buildSrcUriForLiveDoc(fWspDef.getRenterioPath(), vScNode.getPath(),
                     vScNode.getId(), null));
               }
            }
         } else if (vKeyData == ItemDataKeys.DATAKEY_ITFULLURIINOWNERWSP) {
            String vId = null;
            if (fUri.startsWith(PREFIXURI_EXTITEM)) {
               vId = extractIdFromSpecialUri(fUri, PREFIXURI_EXTITEM);
            }
            else
               if (fUri.startsWith(PREFIXURI_VERSIONSITEM)) {
                  vId = extractIdFromSpecialUri(fUri, PREFIXURI_VERSIONSITEM);
               }
            if (vId != null) {
               CoreSession vSession = CoreSessionRenterio.getSession();
               ScenariStorageService vSvc = Framework.getService(ScenariStorageService.class);
               ScenariNode vItem = vSvc.getNodeById(vSession, vId, false);
               ScenariWorkspace vOwnerWsp = vSvc.getNodeOwnerWorkspace(vSession, vItem);
               if (vOwnerWsp != null) {
                  String vWspCode = fWspDef.getRenterioWspProvider().getWspCodeFromScWorkspace(vOwnerWsp);
                  // The source URI is the item path relative to its owner workspace. For example,
                  // the owner "/w" and the item "/w/a.xml" give "/a.xml".
                  String vSrcUri = vItem.getPath().substring(vOwnerWsp.getPath().length());
                  pFieldsToCollect.setData(vKeyData, WspUri.buildFullUri(vWspCode, vSrcUri, null));
               }
            }
         } else if (vKeyData == SrcFeatureVersions.DATAKEY_VERSLABEL) {
            if (!vScNodeSearched) {
               vScNodeSearched = true;
               vScNode = getScenariNode();
            }
            if (vScNode != null) {
               if (vScNode.isVersion()) {
                  pFieldsToCollect.setData(vKeyData, vScNode.getVersionLabel());
               }
            }
         } else if (vKeyData == SrcFeatureVersions.DATAKEY_VERSCOMMENT) {
            if (!vScNodeSearched) {
               vScNodeSearched = true;
               vScNode = getScenariNode();
            }
            if (vScNode != null) {
               if (vScNode.isVersion()) {
                  pFieldsToCollect.setData(vKeyData, vScNode.getVersionComment());
               }
            }
         } else if (vKeyData == SrcFeatureVersions.DATAKEY_VERSDATE) {
            // The version date is filled only for item nodes.
            if (fNodeType == WspNodeType.item) {
               if (!vScNodeSearched) {
                  vScNodeSearched = true;
                  vScNode = getScenariNode();
               }
               if (vScNode != null) {
                  if (vScNode.isVersion()) {
                     pFieldsToCollect.setData(vKeyData, vScNode.getVersionTimestamp());
                  }
               }
            }
         }
      }
   }

   @Override
   public int getRights() throws Exception {
      // 511 is the sum of every bit granted below (1+2+4+8+0x10+0x20+0x40+0x80+0x100), so a node
      // with no Renterio document keeps all rights.
      int vRights = 511;
      ScenariNode vScNode = getScenariNode();
      if (vScNode != null) {
         CoreSession vSession = CoreSessionRenterio.getSession();
         // Check permission
         DocumentModel vDocument = vScNode.getDocumentModel();
         DocumentRef vDocRef = vDocument.getRef();
         DocumentRef vParentRef = vDocument.getParentRef();
         boolean vIsReadOnly = vDocument.isVersion()
            || ((fUriItem != null) && WspSrcUtil.isExternalUri(fUriItem));
         if (vIsReadOnly) {
            // Versions and items reached through an external URI are exposed with only the read
            // bit (1), whatever the user's Renterio permissions are.
            vRights = 1;
         } // else
         else {
            if (vSession.hasPermission(vDocRef, SecurityConstants.EVERYTHING)) {
               vRights = 511;
            } else {
               vRights = 0;
               // A non-short-circuit OR is used here, so both permissions are queried; either one
               // is enough to grant the read bit.
               if (vSession.hasPermission(vDocRef, SecurityConstants.READ) | vSession.hasPermission(vDocRef, SecurityConstants.READ_PROPERTIES)) {
                  vRights |= 1;
               }
               if (vSession.hasPermission(vDocRef, SecurityConstants.READ_CHILDREN)) {
                  vRights |= 2;
               }
               if (vSession.hasPermission(vDocRef, SecurityConstants.WRITE) | vSession.hasPermission(vDocRef, SecurityConstants.WRITE_PROPERTIES)) {
                  vRights |= 4;
               }

               // But parent must have the permission to change the structure too.
               if (vSession.hasPermission(vDocRef, SecurityConstants.REMOVE_CHILDREN)) {
                  vRights |= 0x10;
               }
               if (vSession.hasPermission(vDocRef, SecurityConstants.ADD_CHILDREN)) {
                  vRights |= 0x80;
               }
               // The remove bits depend on the parent: 0x100 needs REMOVE_CHILDREN on the parent,
               // and 8 additionally needs REMOVE on the document itself. Without parent rights
               // neither bit is set.
               if (vSession.hasPermission(vParentRef, SecurityConstants.REMOVE_CHILDREN)) {
                  vRights |= 0x100;
                  if (vSession.hasPermission(vDocRef, SecurityConstants.REMOVE)) {
                     vRights |= 8;
                  }
               }
               // Both 0x20 and 0x40 come from the single ADD_CHILDREN permission on the parent.
               if (vSession.hasPermission(vParentRef, SecurityConstants.ADD_CHILDREN)) {
                  vRights |= 0x20;
                  vRights |= 0x40;
               }
            }
         }
      }
      return vRights;
   }

   @Override
   public void startUpdateFields() throws Exception {
      // Field updates open a working node; endUpdateFields must be called to close it.
      assert fNodeType == WspNodeType.item || fNodeType == WspNodeType.resource;

      NxSession vSession = fWspDef.getCurrentSession();
      vSession.createWorkingNode(fWspDef, fUriItem);
   }

   @Override
   public void updateField(String pDataKey, Object pValue) throws Exception {
      assert fNodeType == WspNodeType.item || fNodeType == WspNodeType.resource;
      NxSession vSession = fWspDef.getCurrentSession();
      WorkingNode vWorkingNode = vSession.getWorkingNodeBySrcUri(fWspDef, fUriItem);
      if (vWorkingNode != null) {
         vWorkingNode.setItemDatas(pDataKey, pValue);
      }
   }

   @Override
   public void endUpdateFields() throws Exception {
      NxSession vSession = fWspDef.getCurrentSession();
      WorkingNode vWorkingNode = vSession.getWorkingNodeBySrcUri(fWspDef, fUriItem);
      // This assumes startUpdateFields opened the cycle; without it the working node is null.
      vWorkingNode.endUpdateCycle();
   }

   @Override
   public void createNetVersion(String pComment, Map<String, Object> pOptions) throws Exception {
      // Only item nodes can be versioned; getNetVersionNodes expects an existing item.
      assert fNodeType == WspNodeType.item;
      ScenariItem vScItem = (ScenariItem) getScenariNode();
      vScItem.createNetVersion(pComment, pOptions);
   }

   @Override
   public List<ISrcNode> getNetVersionNodes() throws Exception {
      ScenariItem vScItem = (ScenariItem) getScenariNode();
      List<ScenariItem> vScVersionItems = vScItem.getNetVersions();
      List<ISrcNode> vVersions = new ArrayList<ISrcNode>(vScVersionItems.size());
      for (ScenariItem vEntry : vScVersionItems) {
         vVersions.add(RenterioSrcNode.createRenterioSrcNode(fWspDef, buildSrcUriForSpecialDoc(vEntry, PREFIXURI_VERSIONSITEM)));
      }
      return vVersions;
   }
}
