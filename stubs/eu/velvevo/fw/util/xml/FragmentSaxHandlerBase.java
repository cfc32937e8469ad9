// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.fw.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * fDepthTag goes up before xStartElement and down after xEndElement, so the fragment's own element
 * is depth 1 (isRootElt()).
 */
public abstract class FragmentSaxHandlerBase extends DefaultHandler implements IFragmentSaxHandler {

  protected XMLReader fReader;
  /** The handler that had the reader before this one, null for a root handler. */
  protected ContentHandler fParentHandler;
  protected int fDepthTag = 0;

  @Override
  public void initSaxHandlerForRoot(XMLReader pReader) {
    fReader = pReader;
    pReader.setContentHandler(this);
  }

  @Override
  public void initSaxHandlerForElement(XMLReader pReader, String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
    fReader = pReader;
    fParentHandler = pReader.getContentHandler();
    pReader.setContentHandler(this);
    startElement(pUri, pLocalName, pQName, pAttributes);
  }

  protected XMLReader getXMLReader() {
    return fReader;
  }

  protected boolean isRootElt() {
    return fDepthTag == 1;
  }

  @Override
  public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws SAXException {
    fDepthTag++;
    try {
      xStartElement(pUri, pLocalName, pQName, pAttributes);
    } catch(SAXException e) {
      throw e;
    } catch(Exception e) {
      throw new SAXException(e);
    }
  }

  @Override
  public void endElement(String pUri, String pLocalName, String pQName) throws SAXException {
    try {
      xEndElement(pUri, pLocalName, pQName);
    } catch(SAXException e) {
      throw e;
    } catch(Exception e) {
      throw new SAXException(e);
    }
    fDepthTag--;
    if(fDepthTag == 0 && fParentHandler != null) {
      fReader.setContentHandler(fParentHandler);
      fParentHandler.endElement(pUri, pLocalName, pQName);
    }
  }

  /** @return false when the element is not one this handler knows. */
  protected abstract boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception;

  protected void xEndElement(String pUri, String pLocalName, String pQName) throws Exception {
  }
}
