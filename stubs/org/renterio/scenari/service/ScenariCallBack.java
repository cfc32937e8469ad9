// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.scenari.service;

import org.renterio.scenari.model.ScenariNode;

/** Called by the storage on the thread that saved, moved or removed a node. */
public interface ScenariCallBack {

  enum NxEventType {
    moved, contentUpdated, deleted
  }

  class NxEvent {
    protected NxEventType fType;

    public NxEvent(NxEventType pType) {
      fType = pType;
    }

    public NxEventType getType() {
      return fType;
    }

    @Override
    public String toString() {
      return fType.name();
    }
  }

  class NxEventMoved extends NxEvent {
    protected ScenariNode fOldNode;

    public NxEventMoved(ScenariNode pOldNode) {
      super(NxEventType.moved);
      fOldNode = pOldNode;
    }

    /** A node of the same kind with the old name and path. */
    public ScenariNode getOldNode() {
      return fOldNode;
    }
  }

  void notifyNxUpdate(NxEvent pEvent, ScenariNode pNode, long pTimestamp);
}
