// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src;

import java.io.OutputStream;
import java.util.List;

public interface ISrcNode extends ISrcContent {

  String getSrcUri();

  String getSrcName();

  ISrcNode findNodeByUri(String pUri) throws Exception;

  ISrcNode findNodeChild(String pChildName) throws Exception;

  List<ISrcNode> listChildrenNodes(List<ISrcNode> pListToAppend) throws Exception;

  List<String> listChildrenNames(List<String> pListToAppend, int pStatusChildren) throws Exception;

  ISrcContent findContentByUri(String pUri) throws Exception;

  boolean createAsFile() throws Exception;

  boolean createAsFolder() throws Exception;

  long getLastModifWithChildren() throws Exception;

  OutputStream newOutputStream(boolean pEnsureBuffered) throws Exception;

  boolean removeSrc() throws Exception;
}
