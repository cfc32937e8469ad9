// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.wsp.res;

public interface IResMgr {

  /** The resource of that key, null when there is none. */
  IRes searchLocalRes(String pKey, String pVersion, String pLang) throws Exception;
}
