// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.m.bdp.module.rename;

public abstract class HRenamingPlan implements IHRenamingPlan {
}
