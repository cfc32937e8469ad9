// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.wsp.provider;

public class WspDefEvent {

  public static final String TYPE_NEW = "new";

  public static final String TYPE_DELETED = "deleted";

  public static final String TYPE_PROPERTIES_UPDATED = "propertiesUpdated";

  protected String fType;
  protected IWspDefinition fWspDefinition;

  public WspDefEvent(String pType, IWspDefinition pWspDefinition) {
    fType = pType;
    fWspDefinition = pWspDefinition;
  }

  public String getType() {
    return fType;
  }

  public IWspDefinition getWspDefinition() {
    return fWspDefinition;
  }
}
