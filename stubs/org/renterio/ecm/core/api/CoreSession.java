// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.ecm.core.api;

import java.security.Principal;

public interface CoreSession {

  Principal getPrincipal();

  /** pPermission or Everything granted to the session's user on the document or an ancestor. */
  boolean hasPermission(DocumentRef pRef, String pPermission);
}
