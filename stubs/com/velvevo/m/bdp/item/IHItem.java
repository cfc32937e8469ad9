// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.m.bdp.item;

import java.util.Iterator;

public interface IHItem {

  int hCountAttrs();

  Iterator<IHAttr> hGetAttrs();
}
