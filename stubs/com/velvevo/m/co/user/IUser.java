// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.m.co.user;

public interface IUser {

  String getAccount();
}
