// Stand-in for the Renterio document server (Renterio can't be had here): a small working replacement, in memory.
package org.renterio.scenari.memory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.renterio.ecm.core.api.Blob;
import org.renterio.ecm.core.api.impl.blob.StringBlob;
import org.renterio.scenari.model.ScenariItem;
import org.renterio.scenari.model.ScenariLink;

/**
 * An item: resources by path ("" the main stream; a leading '/' is ignored), a null value for a
 * folder; links; its history and its published versions.
 */
public class MemItem extends MemNode implements ScenariItem {

  protected static class MemLink implements ScenariLink {
    protected String fLocalRef;
    protected String fTargetId;

    protected MemLink(String pLocalRef, String pTargetId) {
      fLocalRef = pLocalRef;
      fTargetId = pTargetId;
    }

    @Override
    public String getLocalRef() {
      return fLocalRef;
    }

    @Override
    public String getTargetId() {
      return fTargetId;
    }
  }

  protected Map<String, byte[]> fResources = new TreeMap<>();
  protected List<ScenariLink> fLinks = new ArrayList<>();
  protected List<ScenariItem> fHistory = new ArrayList<>();
  protected List<ScenariItem> fNetVersions = new ArrayList<>();

  public MemItem(MemoryStorageService pStore, MemSpace pParent, String pName, String pId) {
    super(pStore, pParent, pName, pId);
  }

  @Override
  protected MemNode copyOfKind(MemSpace pParent, String pName, String pId) {
    MemItem vCopy = new MemItem(fStore, pParent, pName, pId);
    vCopy.fProps.putAll(fProps);
    vCopy.fResources.putAll(fResources);
    vCopy.fLinks.addAll(fLinks);
    vCopy.fTimestamp = fTimestamp;
    vCopy.fModificationUser = fModificationUser;
    return vCopy;
  }

  protected static String norm(String pPath) {
    return pPath.startsWith("/") ? pPath.substring(1) : pPath;
  }

  protected synchronized boolean hasUnder(String pPath) {
    String vPrefix = pPath.isEmpty() ? "" : pPath + "/";
    for(String vKey : fResources.keySet()) {
      if(!vKey.equals(pPath) && vKey.startsWith(vPrefix)) return true;
    }
    return false;
  }

  @Override
  public synchronized ResourceStatus getResourceStatus(String pPath) {
    String vPath = norm(pPath);
    if(fResources.get(vPath) != null) return ResourceStatus.FILE;
    if(fResources.containsKey(vPath) || vPath.isEmpty() || hasUnder(vPath)) return ResourceStatus.FOLDER;
    return ResourceStatus.NONE;
  }

  @Override
  public synchronized Blob getResource(String pPath) {
    byte[] vBytes = fResources.get(norm(pPath));
    return vBytes == null ? null : new StringBlob(vBytes) {};
  }

  /** Each direct child as pParentPath + "/" + name. */
  @Override
  public synchronized List<String> getChildrenResourcePaths(String pParentPath) {
    String vPath = norm(pParentPath);
    String vPrefix = vPath.isEmpty() ? "" : vPath + "/";
    Set<String> vNames = new LinkedHashSet<>();
    for(String vKey : fResources.keySet()) {
      if(vKey.equals(vPath) || !vKey.startsWith(vPrefix)) continue;
      String vRest = vKey.substring(vPrefix.length());
      vNames.add(vRest.indexOf('/') < 0 ? vRest : vRest.substring(0, vRest.indexOf('/')));
    }
    List<String> vPaths = new ArrayList<>();
    for(String vName : vNames) vPaths.add(pParentPath + "/" + vName);
    return vPaths;
  }

  /** The blob's bytes are read at once; a null blob makes the path a folder. */
  @Override
  public void setResource(String pPath, Blob pBlob) throws Exception {
    byte[] vBytes = null;
    if(pBlob != null) {
      try(InputStream vIn = pBlob.getStream()) {
        vBytes = vIn.readAllBytes();
      }
    }
    synchronized(this) {
      fResources.put(norm(pPath), vBytes);
    }
  }

  /** Removes the path and all under it. */
  @Override
  public synchronized boolean deleteResource(String pPath) {
    String vPath = norm(pPath);
    String vPrefix = vPath.isEmpty() ? "" : vPath + "/";
    return fResources.keySet().removeIf(vKey -> vKey.equals(vPath) || vKey.startsWith(vPrefix));
  }

  @Override
  public synchronized void copyContentFrom(ScenariItem pOtherItem) {
    MemItem vOther = (MemItem) pOtherItem;
    fResources = new TreeMap<>(vOther.fResources);
    fLinks = new ArrayList<>(vOther.fLinks);
  }

  @Override
  public synchronized List<ScenariLink> getLinks() {
    return new ArrayList<>(fLinks);
  }

  @Override
  public synchronized void setLinks(List<ScenariLink> pLinks) {
    fLinks = pLinks == null ? new ArrayList<>() : new ArrayList<>(pLinks);
  }

  @Override
  public List<ScenariItem> getHistory() {
    return new ArrayList<>(fHistory);
  }

  @Override
  public List<ScenariItem> getNetVersions() {
    return new ArrayList<>(fNetVersions);
  }

  /** Calls back, records the modification, then keeps a copy in the history. */
  @Override
  public void save() throws Exception {
    super.save();
    fHistory.add(newVersion(VersionOrigin.history));
  }

  /**
   * A published version, labelled 1, 2, ...; its links point at each target's latest published
   * version where the target has one.
   */
  @Override
  public void createNetVersion(String pComment, Map<String, Object> pOptions) {
    MemItem vVersion = newVersion(VersionOrigin.published);
    vVersion.fVersionLabel = String.valueOf(fNetVersions.size() + 1);
    vVersion.fVersionComment = pComment;
    List<ScenariLink> vLinks = new ArrayList<>();
    for(ScenariLink vLink : vVersion.fLinks) {
      MemNode vTarget = fStore.fNodes.get(vLink.getTargetId());
      List<ScenariItem> vTargetVersions = vTarget instanceof MemItem ? ((MemItem) vTarget).fNetVersions : List.of();
      vLinks.add(vTargetVersions.isEmpty() ? vLink : new MemLink(vLink.getLocalRef(), vTargetVersions.get(vTargetVersions.size() - 1).getId()));
    }
    vVersion.fLinks = vLinks;
    fNetVersions.add(vVersion);
  }

  /** A copy of this item with its own id, same name and path, this item as its live one. */
  protected synchronized MemItem newVersion(VersionOrigin pOrigin) {
    MemItem vVersion = (MemItem) copyOfKind(fParent, fName, UUID.randomUUID().toString());
    vVersion.fLiveId = fId;
    vVersion.fVersionOrigin = pOrigin;
    vVersion.fVersionTimestamp = System.currentTimeMillis();
    fStore.fNodes.put(vVersion.fId, vVersion);
    return vVersion;
  }
}
