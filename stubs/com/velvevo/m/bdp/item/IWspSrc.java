// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.m.bdp.item;

public interface IWspSrc {

  enum WspNodeType {
    wsp, space, item, resource
  }
}
