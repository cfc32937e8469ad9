// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.ecm.core.api;

public interface DocumentModel {

  DocumentRef getRef();

  /** null for the root. */
  DocumentRef getParentRef();

  boolean isVersion();

  String getName();

  Object getPropertyValue(String pXPath);

  void setPropertyValue(String pXPath, Object pValue);
}
