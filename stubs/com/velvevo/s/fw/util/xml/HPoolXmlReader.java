// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.s.fw.util.xml;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/** XML readers from the JDK's SAX parser, whose local names are interned. */
public class HPoolXmlReader {

  protected static final HPoolXmlReader sPool = new HPoolXmlReader();

  public static HPoolXmlReader hGet() {
    return sPool;
  }

  public XMLReader hGetXmlReader(boolean pNamespaces, boolean pValidating) throws Exception {
    SAXParserFactory vFactory = SAXParserFactory.newInstance();
    vFactory.setNamespaceAware(pNamespaces);
    vFactory.setValidating(pValidating);
    return vFactory.newSAXParser().getXMLReader();
  }

  public void hFreeXmlReader(XMLReader pReader) {
  }
}
