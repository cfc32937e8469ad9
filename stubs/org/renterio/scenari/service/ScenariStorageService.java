// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.scenari.service;

import java.util.List;

import org.renterio.ecm.core.api.CoreSession;
import org.renterio.scenari.model.ScenariNode;
import org.renterio.scenari.model.ScenariSpace;
import org.renterio.scenari.model.ScenariWorkspace;

public interface ScenariStorageService {

  void registerCallback(ScenariCallBack pCallBack);

  List<ScenariWorkspace> listWorkspaces(CoreSession pSession) throws Exception;

  /** pParentPath null: the root. A name taken under the parent gets another unique name. */
  ScenariWorkspace createWorkspace(CoreSession pSession, String pParentPath, String pName) throws Exception;

  ScenariWorkspace createWorkspace(CoreSession pSession, String pName) throws Exception;

  /** A live node only. */
  ScenariNode getNodeByPath(CoreSession pSession, String pPath) throws Exception;

  /** pTrashed true: a trashed node only, false: a live one only, null: either. */
  ScenariNode getNodeById(CoreSession pSession, String pId, Boolean pTrashed) throws Exception;

  /** The live node's id; when none and pCreate, an id reserved for that path. */
  String getIdForPath(CoreSession pSession, String pPath, boolean pCreate) throws Exception;

  /** The live workspace whose path is the node's or its nearest ancestor's, else null. */
  ScenariWorkspace getNodeOwnerWorkspace(CoreSession pSession, ScenariNode pNode) throws Exception;

  /** Moves and renames, calls back moved, and returns the moved node. */
  ScenariNode move(CoreSession pSession, ScenariNode pNode, ScenariSpace pNewParent, String pNewName) throws Exception;
}
