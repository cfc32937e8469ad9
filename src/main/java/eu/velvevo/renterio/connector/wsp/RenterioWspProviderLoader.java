/*
 * Builds a RenterioWspProvider from an XML configuration, parsed as SAX events. The root element
 * creates the provider and may set its workspace-code mode. Known child elements then configure
 * it: the generations root comes from a source-system loader, the fixed metadata key has system
 * properties replaced, and the update manager is a loader class instantiated by reflection. The
 * two properties blocks are captured as DOM documents. When the root element closes, the provider
 * is initialised, and getLoadedObject returns it.
 */
package eu.velvevo.renterio.connector.wsp;

import com.velvevo.src.system.ISrcSystemLoader;
import com.velvevo.src.system.SrcSystemFactory;
import com.velvevo.xsldom.xalan.stree.DocumentImpl;
import com.velvevo.xsldom.xalan.stree.StreeDOMBuilder;

import eu.velvevo.fw.initapp.SystemPropsParser;
import eu.velvevo.fw.util.xml.FragmentSaxHandlerBase;
import eu.velvevo.fw.util.xml.IObjectLoader;
import eu.velvevo.wsp.provider.IWspProvider;
import eu.velvevo.wsp.res.IResMgr;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RenterioWspProviderLoader extends FragmentSaxHandlerBase implements IObjectLoader<IWspProvider> {

  public static final String ATT_WSPCODEMODE = "wspCodeMode";

  public static final String TAG_ROOTWSPGEN = "rootWspGenerations";
  public static final String TAG_FIXEDWSPMETA = "fixedWspMeta";
  public static final String TAG_XXX_ATT_KEY = "key";
  public static final String TAG_UPDTMGR = "updateManager";
  public static final String TAG_WSPPROVPROPERTIES = "wspProviderProperties";
  public static final String TAG_WSPPROPERTIES = "wspProperties";


  protected RenterioWspProvider fWspProv = null;
  protected StreeDOMBuilder fDomBuilder = null;
  /**
   * Tag depth at which the current DOM capture began; the end tag at this same depth closes the
   * capture.
   */
  protected int fDeepForDomBuilder = 0;


  @Override
  public IWspProvider getLoadedObject() {
    // Null until the root element has been seen.
    return fWspProv;
  }

  @Override
  protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
    boolean vResult = true;
    if(isRootElt()) {
      fWspProv = new RenterioWspProvider();
      String vWspMode = pAttributes.getValue(ATT_WSPCODEMODE);
      if(vWspMode != null) {
        // valueOf throws IllegalArgumentException when the attribute does not name a WspCodeMode
        // constant.
        fWspProv.setWspCodeMode(RenterioWspProvider.WspCodeMode.valueOf(vWspMode));
      }
    } else if(fDomBuilder != null) {
      // While a properties block is being captured, every nested element goes to the DOM builder.
      // This test comes before the tag tests, so tags inside the block are not interpreted.
      fDomBuilder.startElement(pUri, pLocalName, pQName, pAttributes);
    } else if(pLocalName == TAG_ROOTWSPGEN) {
      // The type attribute selects the source-system loader, which takes over parsing of this
      // element before its start node is read.
      ISrcSystemLoader vSrcSystemLoader = SrcSystemFactory.getInstanceLoader(pAttributes.getValue("type"));
      vSrcSystemLoader.setOwner(fWspProv);
      vSrcSystemLoader.initSaxHandlerForElement(getXMLReader(), pUri, pLocalName, pQName, pAttributes);
      fWspProv.setRootWspGenerations(vSrcSystemLoader.getSrcSystem().getStartSrcNode());
    } else if(pLocalName == TAG_FIXEDWSPMETA) {
      fWspProv.setFixedWspMetaKey(SystemPropsParser.replaceProps(pAttributes.getValue(TAG_XXX_ATT_KEY)));
    } else if(pLocalName == TAG_UPDTMGR) {
      String vType = pAttributes.getValue("type");
      // The type must name a class with a no-argument constructor that implements
      // IObjectLoader<IResMgr>; otherwise loading or the cast throws.
      Class vClass = Class.forName(vType);
      IObjectLoader<IResMgr> vSubLoader = (IObjectLoader<IResMgr>) vClass.newInstance();
      vSubLoader.initSaxHandlerForElement(getXMLReader(), pUri, pLocalName, pQName, pAttributes);
      fWspProv.setFixedWspResMgr(vSubLoader.getLoadedObject());
    } else if(pLocalName == TAG_WSPPROVPROPERTIES) {
      // Each properties block gets its own fresh document, and its opening element becomes that
      // document's root.
      DocumentImpl vDoc = new DocumentImpl(false);
      fDomBuilder = new StreeDOMBuilder(vDoc);
      fDeepForDomBuilder = fDepthTag;
      fDomBuilder.startDocument();
      fDomBuilder.startElement(pUri, pLocalName, pQName, pAttributes);
    } else if(pLocalName == TAG_WSPPROPERTIES) {
      DocumentImpl vDoc = new DocumentImpl(false);
      fDomBuilder = new StreeDOMBuilder(vDoc);
      fDeepForDomBuilder = fDepthTag;
      fDomBuilder.startDocument();
      fDomBuilder.startElement(pUri, pLocalName, pQName, pAttributes);
    } else {
      // Elements not handled by any branch report false.
      vResult = false;
    }
    return vResult;
  }

  @Override
  protected void xEndElement(String pNamespaceURI, String pLocalName, String pQName) throws Exception {
    if(isRootElt()) {
      // Called only after all child elements, so the provider is initialised with its full
      // configuration.
      fWspProv.initProvider();
    } else if(fDomBuilder != null) {
      fDomBuilder.endElement(pNamespaceURI, pLocalName, pQName);
      // Equal depth means this end tag closes the element that opened the capture.
      if(fDeepForDomBuilder == fDepthTag) {
        fDomBuilder.endDocument();
        // The closing tag decides the target; the only other element that opens a capture is
        // wspProperties, which becomes the default workspace properties.
        if(pLocalName == TAG_WSPPROVPROPERTIES) {
          fWspProv.setWspProviderProps(((Document) fDomBuilder.getRootNode()).getDocumentElement());
        } else {
          fWspProv.setDefaultWspProps(((Document) fDomBuilder.getRootNode()).getDocumentElement());
        }
        // Clearing the builder restores normal tag handling for the elements that follow.
        fDomBuilder = null;
      }
    }
  }

  @Override
  public void characters(char[] pCh, int pStart, int pLength) throws SAXException {
    // Text is kept only inside properties blocks and is dropped everywhere else.
    if(fDomBuilder != null) {
      fDomBuilder.characters(pCh, pStart, pLength);
    }
  }
}
