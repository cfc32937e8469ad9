// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.m.bdp.module.rename;

public interface IHRenamingPlan {

  String getNewRefUri(String pOldRefUri);

  boolean isInPlan(String pRefUri);
}
