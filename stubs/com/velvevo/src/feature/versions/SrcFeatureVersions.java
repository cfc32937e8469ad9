// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.versions;

public class SrcFeatureVersions {

  public static final String DATAKEY_VERSLABEL = "versLabel";

  public static final String DATAKEY_VERSCOMMENT = "versComment";

  public static final String DATAKEY_VERSDATE = "versDate";
}
