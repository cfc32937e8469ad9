// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.fw.log;

public class TraceMgr {

  /** A trace point, enabled by the system property of its name set to true. */
  public static TracePoint register(String pName) {
    return new TracePoint(pName, Boolean.getBoolean(pName));
  }
}
