// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.fw.log;

public class TracePoint {

  protected String fName;
  protected boolean fEnabled;

  public TracePoint(String pName, boolean pEnabled) {
    fName = pName;
    fEnabled = pEnabled;
  }

  public boolean isEnabled() {
    return fEnabled;
  }

  public void publishDebug(String pMessage) {
    System.err.println(fName + ": " + pMessage);
  }
}
