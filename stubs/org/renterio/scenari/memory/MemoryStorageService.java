// Stand-in for the Renterio document server (Renterio can't be had here): a small working replacement, in memory.
package org.renterio.scenari.memory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.renterio.ecm.core.api.CoreSession;
import org.renterio.scenari.model.ScenariNode;
import org.renterio.scenari.model.ScenariSpace;
import org.renterio.scenari.model.ScenariWorkspace;
import org.renterio.scenari.service.ScenariCallBack;
import org.renterio.scenari.service.ScenariStorageService;

/** A tree of documents under the root space "/", with its callbacks, ids and grants. */
public class MemoryStorageService implements ScenariStorageService {

  protected MemSpace fRoot = new MemSpace(this, null, "", UUID.randomUUID().toString());
  /** Every node by id: live, trashed and versions. */
  protected Map<String, MemNode> fNodes = new ConcurrentHashMap<>();
  /** Ids reserved for paths where no node is yet. */
  protected Map<String, String> fReservedIds = new ConcurrentHashMap<>();
  protected List<ScenariCallBack> fCallBacks = new CopyOnWriteArrayList<>();

  public MemoryStorageService() {
    fNodes.put(fRoot.fId, fRoot);
  }

  public CoreSession openSession(String pUser) {
    return new MemSession(this, pUser);
  }

  /** Grants pPermissions to pUser on the live node at pPath, and so on all under it. */
  public void grant(String pPath, String pUser, String... pPermissions) {
    MemNode vNode = findByPath(pPath);
    vNode.fGrants.computeIfAbsent(pUser, vUser -> Collections.synchronizedSet(new HashSet<>())).addAll(List.of(pPermissions));
  }

  @Override
  public void registerCallback(ScenariCallBack pCallBack) {
    fCallBacks.add(pCallBack);
  }

  /** Calls back every registered callback, on this thread, with the current time. */
  protected void fire(ScenariCallBack.NxEvent pEvent, MemNode pNode) {
    long vTime = System.currentTimeMillis();
    pNode.fTimestamp = vTime;
    for(ScenariCallBack vCallBack : fCallBacks) vCallBack.notifyNxUpdate(pEvent, pNode, vTime);
  }

  /** The id reserved for pPath, else a new one. */
  protected String takeId(String pPath) {
    String vId = fReservedIds.remove(pPath);
    return vId != null ? vId : UUID.randomUUID().toString();
  }

  @Override
  public List<ScenariWorkspace> listWorkspaces(CoreSession pSession) {
    List<ScenariWorkspace> vWsps = new ArrayList<>();
    collectWorkspaces(fRoot, pSession, vWsps);
    return vWsps;
  }

  protected void collectWorkspaces(MemSpace pSpace, CoreSession pSession, List<ScenariWorkspace> pWsps) {
    for(MemNode vChild : pSpace.liveChildren()) {
      if(vChild instanceof MemWorkspace) pWsps.add((ScenariWorkspace) vChild.touch(pSession));
      if(vChild instanceof MemSpace) collectWorkspaces((MemSpace) vChild, pSession, pWsps);
    }
  }

  @Override
  public ScenariWorkspace createWorkspace(CoreSession pSession, String pParentPath, String pName) throws Exception {
    MemNode vParent = pParentPath == null ? fRoot : findByPath(pParentPath);
    if(!(vParent instanceof MemSpace)) throw new Exception("No space at " + pParentPath);
    MemSpace vSpace = (MemSpace) vParent.touch(pSession);
    return vSpace.addChild(new MemWorkspace(this, vSpace, pName, null));
  }

  @Override
  public ScenariWorkspace createWorkspace(CoreSession pSession, String pName) throws Exception {
    return createWorkspace(pSession, null, pName);
  }

  @Override
  public ScenariNode getNodeByPath(CoreSession pSession, String pPath) {
    MemNode vNode = findByPath(pPath);
    return vNode == null ? null : vNode.touch(pSession);
  }

  /** The live node at pPath, null when there is none. */
  protected MemNode findByPath(String pPath) {
    MemNode vNode = fRoot;
    for(String vName : pPath.split("/")) {
      if(vName.isEmpty()) continue;
      if(!(vNode instanceof MemSpace)) return null;
      vNode = ((MemSpace) vNode).findLiveChild(vName);
      if(vNode == null) return null;
    }
    return vNode;
  }

  @Override
  public ScenariNode getNodeById(CoreSession pSession, String pId, Boolean pTrashed) {
    MemNode vNode = fNodes.get(pId);
    if(vNode == null || (pTrashed != null && vNode.isTrashed() != pTrashed)) return null;
    return vNode.touch(pSession);
  }

  @Override
  public String getIdForPath(CoreSession pSession, String pPath, boolean pCreate) {
    MemNode vNode = findByPath(pPath);
    if(vNode != null) return vNode.fId;
    return pCreate ? fReservedIds.computeIfAbsent(pPath, vPath -> UUID.randomUUID().toString()) : null;
  }

  @Override
  public ScenariWorkspace getNodeOwnerWorkspace(CoreSession pSession, ScenariNode pNode) {
    MemNode vNode = (MemNode) pNode;
    String vPath = vNode.isVersion() ? fNodes.get(vNode.fLiveId).getPath() : vNode.getPath();
    while(vPath.length() > 1) {
      MemNode vCandidate = findByPath(vPath);
      if(vCandidate instanceof MemWorkspace) return (ScenariWorkspace) vCandidate.touch(pSession);
      vPath = vPath.substring(0, vPath.lastIndexOf('/'));
    }
    return null;
  }

  @Override
  public ScenariNode move(CoreSession pSession, ScenariNode pNode, ScenariSpace pNewParent, String pNewName) {
    MemNode vNode = ((MemNode) pNode).touch(pSession);
    MemNode vOldNode = vNode.copyOfKind(vNode.fParent, vNode.fName, vNode.fId);
    vNode.fParent.fChildren.remove(vNode);
    vNode.fParent = (MemSpace) pNewParent;
    vNode.fName = pNewName;
    vNode.fParent.fChildren.add(vNode);
    fire(new ScenariCallBack.NxEventMoved(vOldNode), vNode);
    return vNode;
  }
}
