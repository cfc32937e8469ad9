/*
 * Exposes a trashed document as a read-only source node. Every operation that would write, create,
 * copy, move, remove or version it throws NotAllowedException. Rights are fixed at 1, it has no
 * source id, and its trash and version lists are empty. The node answers the restore aspect
 * itself. Restoring puts the underlying ScenariNode back and then looks up the live document's
 * source URI. The ScenariNode is fetched by the id that follows the "/~history~trash/" marker in
 * this node's URI.
 */
package eu.velvevo.renterio.connector.src;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.NotAllowedException;
import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.feature.history.IRestoreNodeAspect;

import eu.velvevo.renterio.connector.CoreSessionRenterio;
import eu.velvevo.renterio.connector.wsp.RenterioWspDefinition;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.renterio.ecm.core.api.CoreSession;
import org.renterio.runtime.api.Framework;
import org.renterio.scenari.model.ScenariItem;
import org.renterio.scenari.model.ScenariNode;
import org.renterio.scenari.service.ScenariStorageService;

public class RenterioTrashedSrcNode extends RenterioSrcNode implements IRestoreNodeAspect {

  public RenterioTrashedSrcNode(RenterioWspDefinition pWspDef, String pUri) {
    super(pWspDef, pUri);
  }

  @Override
  public Object getAspect(ISrcAspectDef pDefinition) throws Exception {
    // The aspect definition is compared by identity, and this node serves as its own restore
    // aspect; every other aspect is resolved by the parent class.
    if(pDefinition == IRestoreNodeAspect.TYPE) return this;
    return super.getAspect(pDefinition);
  }

  @Override
  public ISrcNode restoreNode(Map<String, Object> pOptions) throws Exception {
    ScenariNode vScNode = getScenariNode();
    // When no underlying node resolves, nothing is restored and the caller gets null.
    if(vScNode == null) return null;
    // The restore must happen before the lookup below, because the URI is built for the live
    // document and only resolves once the node is out of the trash; pOptions is not used.
    vScNode.restoreNode();
    return findNodeByUri(buildSrcUriForLiveDoc(fWspDef.getRenterioPath(), vScNode.getPath(), vScNode.getId(), null));
  }

  @Override
  public String getSrcId(boolean pCreateIfNone) throws Exception {
    // A trashed node never reports a source id, even when pCreateIfNone asks for one to be
    // created.
    return null;
  }

  @Override
  public int getContentStatus() throws Exception {
    ScenariNode vScNode = getScenariNode();
    if(vScNode == null) return -1;
    // Status codes used here: 2 for folder-like content, 1 for a file, -1 for none or unresolved.
    // For example, an item whose resource status is FILE gives 1, and a workspace or space always
    // gives 2.
    switch(fNodeType) {
      case wsp:
      case space:
        return 2;
      case item:
      case resource:
        // Item and resource nodes are assumed to be ScenariItem; the status of the specific
        // resource is picked by fUriRes.
        ScenariItem vItem = (ScenariItem) vScNode;
        switch(vItem.getResourceStatus(fUriRes)) {
          case FILE:
            return 1;
          case FOLDER:
            return 2;
          case NONE:
            return -1;
          default:
            return -1;
        }
    }
    return -1;
  }

  @Override
  public int getRights() throws Exception {
    // Fixed rights value, whatever the user, matching the write operations below that all refuse.
    return 1;
  }

  @Override
  public void writeFrom(InputStream pIn) throws Exception {
    throw new NotAllowedException();
  }

  @Override
  public void copyFrom(ISrcNode pFrom) throws Exception {
    throw new NotAllowedException();
  }

  @Override
  public void moveFrom(ISrcNode pFrom) throws Exception {
    throw new NotAllowedException();
  }

  @Override
  public boolean createAsFile() throws Exception {
    throw new NotAllowedException();
  }

  @Override
  public boolean createAsFolder() throws Exception {
    throw new NotAllowedException();
  }

  @Override
  public void createNetVersion(String pComment, Map<String, Object> pOptions) throws Exception {
    throw new NotAllowedException();
  }

  @Override
  public OutputStream newOutputStream(boolean pEnsureBuffered) throws Exception {
    throw new NotAllowedException();
  }

  @Override
  public boolean removeSrc() throws Exception {
    throw new NotAllowedException();
  }

  @Override
  public List<ISrcNode> getTrashedNodes() throws Exception {
    // A trash entry has no nested trash of its own.
    return Collections.emptyList();
  }

  @Override
  public List<ISrcNode> getNetVersionNodes() throws Exception {
    // Versions are not listed from a trashed entry.
    return Collections.emptyList();
  }

  @Override
  protected ScenariNode xCreateScenariNode() throws Exception {
    CoreSession vSession = CoreSessionRenterio.getSession();
    ScenariStorageService vSvc = Framework.getService(ScenariStorageService.class);
    // The node id is whatever follows the trash marker in this node's URI.
    String vId = extractIdFromSpecialUri(fUri, "/~history~trash/");
    return vSvc.getNodeById(vSession, vId, true);
  }


}
