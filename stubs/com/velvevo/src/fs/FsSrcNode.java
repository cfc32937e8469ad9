// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.fs;

import com.velvevo.src.ISrcContent;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.helpers.base.SrcNodeBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A plain java.io.File node: the URI is a path under the root folder. */
public class FsSrcNode extends SrcNodeBase {

  protected File fRoot;
  protected File fFile;

  public FsSrcNode(File pRoot, String pUri) {
    fRoot = pRoot;
    fUri = pUri;
    fFile = new File(pRoot, pUri);
  }

  public File getFile() {
    return fFile;
  }

  @Override
  public ISrcNode findNodeByUri(String pUri) {
    return new FsSrcNode(fRoot, pUri);
  }

  @Override
  public ISrcNode findNodeChild(String pChildName) {
    return new FsSrcNode(fRoot, fUri + "/" + pChildName);
  }

  @Override
  public List<ISrcNode> listChildrenNodes(List<ISrcNode> pListToAppend) {
    List<ISrcNode> vNodes = pListToAppend != null ? pListToAppend : new ArrayList<>();
    for(String vName : listChildrenNames(null, 0)) vNodes.add(findNodeChild(vName));
    return vNodes;
  }

  @Override
  public List<String> listChildrenNames(List<String> pListToAppend, int pStatusChildren) {
    List<String> vNames = pListToAppend != null ? pListToAppend : new ArrayList<>();
    String[] vChildren = fFile.list();
    if(vChildren != null) vNames.addAll(Arrays.asList(vChildren));
    return vNames;
  }

  @Override
  public ISrcContent findContentByUri(String pUri) {
    return findNodeByUri(pUri);
  }

  @Override
  public boolean createAsFile() throws Exception {
    fFile.getParentFile().mkdirs();
    return fFile.createNewFile();
  }

  @Override
  public boolean createAsFolder() {
    return fFile.mkdirs();
  }

  @Override
  public int getContentSize() {
    return (int) fFile.length();
  }

  @Override
  public int getContentStatus() {
    return fFile.isFile() ? 1 : fFile.isDirectory() ? 2 : -1;
  }

  @Override
  public long getLastModif() {
    return fFile.lastModified();
  }

  @Override
  public long getLastModifWithChildren() {
    return fFile.lastModified();
  }

  @Override
  public InputStream newInputStream(boolean pEnsureBuffered) throws Exception {
    return fFile.isFile() ? new FileInputStream(fFile) : null;
  }

  @Override
  public OutputStream newOutputStream(boolean pEnsureBuffered) throws Exception {
    fFile.getParentFile().mkdirs();
    return new FileOutputStream(fFile);
  }

  @Override
  public boolean removeSrc() {
    return fFile.delete();
  }
}
