// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.m.bdp.item;

/** Data keys, compared with == by their readers. */
public interface ItemDataKeys {

  String DATAKEY_ITEMOBJECT = "itemObject";

  String DATAKEY_ITFULLURIINOWNERWSP = "itFullUriInOwnerWsp";
}
