// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.xsldom.xalan.stree;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** SAX events in, a DOM document out. */
public class StreeDOMBuilder {

  protected Document fDocument;
  protected Node fCurrent;

  public StreeDOMBuilder(DocumentImpl pDocument) {
    fDocument = pDocument.getDocument();
    fCurrent = fDocument;
  }

  public void startDocument() throws SAXException {
    fCurrent = fDocument;
  }

  public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws SAXException {
    Element vElt = fDocument.createElementNS(pUri == null || pUri.isEmpty() ? null : pUri, pQName);
    for(int i = 0; i < pAttributes.getLength(); i++) {
      String vAttUri = pAttributes.getURI(i);
      vElt.setAttributeNS(vAttUri == null || vAttUri.isEmpty() ? null : vAttUri, pAttributes.getQName(i), pAttributes.getValue(i));
    }
    fCurrent = fCurrent.appendChild(vElt);
  }

  public void endElement(String pUri, String pLocalName, String pQName) throws SAXException {
    fCurrent = fCurrent.getParentNode();
  }

  public void characters(char[] pCh, int pStart, int pLength) throws SAXException {
    fCurrent.appendChild(fDocument.createTextNode(new String(pCh, pStart, pLength)));
  }

  public void endDocument() throws SAXException {
  }

  public Node getRootNode() {
    return fDocument;
  }
}
