// Stand-in for the Renterio document server (Renterio can't be had here): a small working replacement, in memory.
package org.renterio.scenari.memory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentRef;
import org.renterio.scenari.service.ScenariCallBack;
import org.renterio.scenari.service.ScenariCallBack.NxEventType;
import org.renterio.scenari.model.ScenariNode;

/** A document of the tree: it is its own DocumentModel. */
public abstract class MemNode implements ScenariNode, DocumentModel {

  protected MemoryStorageService fStore;
  protected MemSpace fParent;
  protected String fName;
  protected String fId;
  protected Map<String, Object> fProps = new ConcurrentHashMap<>();
  /** Permissions granted here, by user. */
  protected Map<String, Set<String>> fGrants = new ConcurrentHashMap<>();
  protected boolean fTrashed = false;
  protected long fTimestamp = System.currentTimeMillis();
  protected String fModificationUser;
  /** The session that last reached this node. */
  protected CoreSession fSession;
  protected String fLiveId;
  protected VersionOrigin fVersionOrigin;
  protected String fVersionLabel;
  protected String fVersionComment;
  protected long fVersionTimestamp;

  protected MemNode(MemoryStorageService pStore, MemSpace pParent, String pName, String pId) {
    fStore = pStore;
    fParent = pParent;
    fName = pName;
    fId = pId;
  }

  /** A node of the same kind, at pName under pParent. */
  protected abstract MemNode copyOfKind(MemSpace pParent, String pName, String pId);

  protected MemNode touch(CoreSession pSession) {
    if(pSession != null) fSession = pSession;
    return this;
  }

  protected boolean isTrashed() {
    return fTrashed || (fParent != null && fParent.isTrashed());
  }

  @Override
  public String getId() {
    return fId;
  }

  @Override
  public String getName() {
    return fName;
  }

  /** Parent path + "/" + name; the root is "/". */
  @Override
  public String getPath() {
    if(fParent == null) return "/";
    return (fParent.fParent == null ? "" : fParent.getPath()) + "/" + fName;
  }

  @Override
  public boolean isVisible() {
    return !isTrashed();
  }

  @Override
  public DocumentModel getDocumentModel() {
    return this;
  }

  @Override
  public long getTimestamp() {
    return fTimestamp;
  }

  @Override
  public long setTimestamp(long pTimestamp) {
    fTimestamp = pTimestamp;
    return pTimestamp;
  }

  @Override
  public String getModificationUser() {
    return fModificationUser;
  }

  @Override
  public void save() throws Exception {
    fStore.fire(new ScenariCallBack.NxEvent(NxEventType.contentUpdated), this);
    fModificationUser = fSession != null ? fSession.getPrincipal().getName() : null;
  }

  @Override
  public void remove() {
    fTrashed = true;
    fStore.fire(new ScenariCallBack.NxEvent(NxEventType.deleted), this);
  }

  @Override
  public void restoreNode() throws Exception {
    fTrashed = false;
    save();
  }

  @Override
  public String getLiveId() {
    return fLiveId;
  }

  @Override
  public boolean isVersion() {
    return fVersionOrigin != null;
  }

  @Override
  public String getVersionLabel() {
    return fVersionLabel;
  }

  @Override
  public String getVersionComment() {
    return fVersionComment;
  }

  @Override
  public long getVersionTimestamp() {
    return fVersionTimestamp;
  }

  @Override
  public VersionOrigin getVersionOrigin() {
    return fVersionOrigin;
  }

  @Override
  public DocumentRef getRef() {
    return new DocumentRef(fId);
  }

  @Override
  public DocumentRef getParentRef() {
    return fParent == null ? null : fParent.getRef();
  }

  @Override
  public Object getPropertyValue(String pXPath) {
    return fProps.get(pXPath);
  }

  @Override
  public void setPropertyValue(String pXPath, Object pValue) {
    if(pValue == null) fProps.remove(pXPath);
    else fProps.put(pXPath, pValue);
  }
}
