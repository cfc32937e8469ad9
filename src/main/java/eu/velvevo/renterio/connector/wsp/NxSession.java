/*
 * Tracks the working nodes in use during update cycles. Each WorkingNode pairs a workspace
 * definition and an item source URI with the ScenariNode and item object attached while it is
 * worked on. Nodes are added by createWorkingNode, looked up by ScenariNode id or by workspace
 * code plus source URI, and removed when their update cycle ends. The list and the working flag
 * are plain fields with no locking.
 */
package eu.velvevo.renterio.connector.wsp;

import com.velvevo.m.bdp.item.IHItem;
import com.velvevo.m.bdp.item.ItemDataKeys;

import eu.velvevo.fw.log.TraceMgr;
import eu.velvevo.fw.log.TracePoint;

import java.util.ArrayList;
import java.util.List;

import org.renterio.scenari.model.ScenariNode;

public class NxSession {

  /**
   * Non-static so that a node can remove itself from the session that created it.
   */
  public class WorkingNode {
    protected ScenariNode fScNode;
    protected RenterioWspDefinition fWspDef;
    protected String fSrcUriItem;
    protected IHItem fItem;

    public WorkingNode(RenterioWspDefinition pWspDef, String pUriItem) {
      fWspDef = pWspDef;
      fSrcUriItem = pUriItem;
    }

    public ScenariNode getScNode() {
      return fScNode;
    }

    public IHItem getItem() {
      return fItem;
    }

    public RenterioWspDefinition getWspDef() {
      return fWspDef;
    }

    public String getSrcUriItem() {
      return fSrcUriItem;
    }

    /**
     * Saves the attached node, if any, and removes this entry from the session in every case; the
     * finally block deregisters it even when save throws, and the exception still propagates.
     */
    public void endUpdateCycle() throws Exception {
      if(fScNode != null) {
        try {
          fScNode.save();
        } finally {
          removeWorkingNode(this);
        }
      } else {
        removeWorkingNode(this);
      }
    }

    public void setItemDatas(String pDataKey, Object pValue) {
      // The key is compared by identity with the constant; any other key is ignored.
      if(pDataKey == ItemDataKeys.DATAKEY_ITEMOBJECT) {
        fItem = (IHItem) pValue;
      }
    }

    public void setScenariNode(ScenariNode pScNode) {
      fScNode = pScNode;
    }

    /**
     * Keeps the workspace definition and URI, so the entry is still found by source URI but no
     * longer by node id.
     */
    public void resetDatas() {
      fScNode = null;
      fItem = null;
    }

    /**
     * Changes which workspace code this entry matches in getWorkingNodeBySrcUri.
     */
    public void setNewWspDef(RenterioWspDefinition pNewWspDef) {
      fWspDef = pNewWspDef;
    }
  }

  public static TracePoint sTrace = TraceMgr.register(NxSession.class.getName());

  protected List<WorkingNode> fWorkingNodes = new ArrayList<WorkingNode>();
  protected boolean fIsWorking = false;


  /**
   * Entries without a node or a node id are skipped; the first match is returned, or null when
   * none matches.
   */
  public WorkingNode getWorkingNodeByNxId(String pNxId) {
    for(WorkingNode vNode : fWorkingNodes) {
      if(vNode.fScNode != null && vNode.fScNode.getId() != null && vNode.fScNode.getId().equals(pNxId)) return vNode;
    }
    return null;
  }

  /**
   * Workspaces are matched by code, not by definition instance, so two definitions with the same
   * code find the same entry.
   */
  public WorkingNode getWorkingNodeBySrcUri(RenterioWspDefinition pWspDef, String pSrcUri) {
    for(WorkingNode vNode : fWorkingNodes) {
      if(vNode.fSrcUriItem.equals(pSrcUri) && vNode.fWspDef.getWspCode().equals(pWspDef.getWspCode())) return vNode;
    }
    return null;
  }

  public WorkingNode createWorkingNode(RenterioWspDefinition pWspDef, String pUriItem) throws Exception {
    // The duplicate check only runs with assertions enabled; without it a duplicate is appended
    // and lookups return the earlier entry.
    assert(getWorkingNodeBySrcUri(pWspDef, pUriItem) == null);
    WorkingNode vWn = new WorkingNode(pWspDef, pUriItem);
    fWorkingNodes.add(vWn);
    // Logs at debug level whenever more than one node is registered at once.
    if(sTrace.isEnabled()){
      if(fWorkingNodes.size() > 1) sTrace.publishDebug("fWorkingNodes.size() == " + fWorkingNodes.size());
    }
    return vWn;
  }

  protected void removeWorkingNode(WorkingNode pWn) {
    // WorkingNode does not override equals, so removal is by identity.
    fWorkingNodes.remove(pWn);
  }

  public void setWorkingThread(boolean pWorking) {
    fIsWorking = pWorking;
  }

  public boolean isWorkingThread() {
    return fIsWorking;
  }

}
