// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.system;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.fs.FsSrcNode;

import eu.velvevo.fw.initapp.SystemPropsParser;
import eu.velvevo.fw.util.xml.FragmentSaxHandlerBase;

import java.io.File;

import org.xml.sax.Attributes;

public class SrcSystemFactory {

  /** Type "fs": the folder named by the element's path attribute. */
  public static class FsSrcSystemLoader extends FragmentSaxHandlerBase implements ISrcSystemLoader, ISrcSystemLoader.ISrcSystem {
    protected File fFolder;

    @Override
    protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
      if(isRootElt()) fFolder = new File(SystemPropsParser.replaceProps(pAttributes.getValue("path")));
      return true;
    }

    @Override
    public void setOwner(Object pOwner) {
    }

    @Override
    public ISrcSystem getSrcSystem() {
      return this;
    }

    @Override
    public ISrcNode getStartSrcNode() {
      return new FsSrcNode(fFolder, "");
    }
  }

  public static ISrcSystemLoader getInstanceLoader(String pType) throws Exception {
    if("fs".equals(pType)) return new FsSrcSystemLoader();
    throw new Exception("Unknown source system type: " + pType);
  }
}
