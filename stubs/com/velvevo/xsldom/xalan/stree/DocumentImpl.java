// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.xsldom.xalan.stree;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** A document of the JDK's DOM. */
public class DocumentImpl {

  protected Document fDocument;

  public DocumentImpl(boolean pNamespaceAware) throws Exception {
    DocumentBuilderFactory vFactory = DocumentBuilderFactory.newInstance();
    vFactory.setNamespaceAware(pNamespaceAware);
    fDocument = vFactory.newDocumentBuilder().newDocument();
  }

  public Document getDocument() {
    return fDocument;
  }
}
