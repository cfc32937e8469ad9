// Stand-in for the Renterio document server (Renterio can't be had here): a small working replacement, in memory.
package org.renterio.scenari.memory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.renterio.scenari.model.ScenariItem;
import org.renterio.scenari.model.ScenariNode;
import org.renterio.scenari.model.ScenariSpace;

public class MemSpace extends MemNode implements ScenariSpace {

  /** Live and trashed children. */
  protected List<MemNode> fChildren = new CopyOnWriteArrayList<>();

  public MemSpace(MemoryStorageService pStore, MemSpace pParent, String pName, String pId) {
    super(pStore, pParent, pName, pId);
  }

  @Override
  protected MemNode copyOfKind(MemSpace pParent, String pName, String pId) {
    MemSpace vCopy = new MemSpace(fStore, pParent, pName, pId);
    vCopy.fProps = fProps;
    return vCopy;
  }

  /** Adds pChild under a name unique among the live children, with its id; a document needs a name. */
  protected <T extends MemNode> T addChild(T pChild) {
    if(pChild.fName == null || pChild.fName.isEmpty()) throw new IllegalArgumentException("A document needs a name");
    String vName = pChild.fName;
    for(int i = 1; findLiveChild(pChild.fName) != null; i++) pChild.fName = vName + "-" + i;
    pChild.fId = fStore.takeId(pChild.getPath());
    pChild.fSession = fSession;
    fChildren.add(pChild);
    fStore.fNodes.put(pChild.fId, pChild);
    return pChild;
  }

  protected MemNode findLiveChild(String pName) {
    for(MemNode vChild : fChildren) {
      if(!vChild.fTrashed && vChild.fName.equals(pName)) return vChild;
    }
    return null;
  }

  protected List<MemNode> liveChildren() {
    List<MemNode> vLive = new ArrayList<>();
    for(MemNode vChild : fChildren) {
      if(!vChild.fTrashed) vLive.add(vChild);
    }
    return vLive;
  }

  @Override
  public ScenariItem createItem(String pName) {
    return addChild(new MemItem(fStore, this, pName, null));
  }

  @Override
  public ScenariSpace createSubSpace(String pName) {
    return addChild(new MemSpace(fStore, this, pName, null));
  }

  @Override
  public List<String> getChildrenNames() {
    List<String> vNames = new ArrayList<>();
    for(MemNode vChild : liveChildren()) vNames.add(vChild.fName);
    return vNames;
  }

  @Override
  public List<ScenariNode> getTrashedChildren() {
    List<ScenariNode> vTrashed = new ArrayList<>();
    for(MemNode vChild : fChildren) {
      if(vChild.fTrashed) vTrashed.add(vChild.touch(fSession));
    }
    return vTrashed;
  }
}
