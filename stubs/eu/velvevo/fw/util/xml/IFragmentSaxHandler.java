// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.fw.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public interface IFragmentSaxHandler {

  /** Handles the whole document that pReader will parse. */
  void initSaxHandlerForRoot(XMLReader pReader) throws Exception;

  /** Takes over pReader at the element given, and gives it back at that element's end. */
  void initSaxHandlerForElement(XMLReader pReader, String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception;
}
