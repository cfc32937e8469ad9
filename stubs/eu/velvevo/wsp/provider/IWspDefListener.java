// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.wsp.provider;

public interface IWspDefListener {

  void onWspDefEvent(WspDefEvent pEvent) throws Exception;
}
