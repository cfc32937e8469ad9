// Stand-in for the Renterio document server (Renterio can't be had here): a small working replacement, in memory.
package org.renterio.scenari.memory;

import java.security.Principal;
import java.util.Set;

import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentRef;
import org.renterio.ecm.core.api.security.SecurityConstants;

/** A session of one user. */
public class MemSession implements CoreSession {

  protected MemoryStorageService fStore;
  protected String fUser;

  public MemSession(MemoryStorageService pStore, String pUser) {
    fStore = pStore;
    fUser = pUser;
  }

  @Override
  public Principal getPrincipal() {
    return () -> fUser;
  }

  @Override
  public boolean hasPermission(DocumentRef pRef, String pPermission) {
    for(MemNode vNode = pRef == null ? null : fStore.fNodes.get(pRef.getId()); vNode != null; vNode = vNode.fParent) {
      Set<String> vGranted = vNode.fGrants.get(fUser);
      if(vGranted != null && (vGranted.contains(pPermission) || vGranted.contains(SecurityConstants.EVERYTHING))) return true;
    }
    return false;
  }
}
