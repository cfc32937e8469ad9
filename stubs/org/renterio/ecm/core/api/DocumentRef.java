// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.ecm.core.api;

/** A reference to a document by its id. */
public class DocumentRef {

  protected String fId;

  public DocumentRef(String pId) {
    fId = pId;
  }

  public String getId() {
    return fId;
  }
}
