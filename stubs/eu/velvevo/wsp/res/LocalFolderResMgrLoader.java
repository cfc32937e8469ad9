// Stand-in for the host's update manager (the host can't be had here): the loader that updateManager's type names.
package eu.velvevo.wsp.res;

import eu.velvevo.fw.initapp.SystemPropsParser;
import eu.velvevo.fw.util.xml.FragmentSaxHandlerBase;
import eu.velvevo.fw.util.xml.IObjectLoader;

import java.io.File;

import org.xml.sax.Attributes;

/** A folder from the element's folder attribute; its subfolder named by a key is that key's package. */
public class LocalFolderResMgrLoader extends FragmentSaxHandlerBase implements IObjectLoader<IResMgr>, IResMgr {

  protected File fFolder;

  @Override
  protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
    if(isRootElt()) fFolder = new File(SystemPropsParser.replaceProps(pAttributes.getValue("folder")));
    return true;
  }

  @Override
  public IResMgr getLoadedObject() {
    return this;
  }

  @Override
  public IRes searchLocalRes(String pKey, String pVersion, String pLang) {
    File vPack = new File(fFolder, pKey);
    return vPack.isDirectory() ? () -> vPack : null;
  }
}
