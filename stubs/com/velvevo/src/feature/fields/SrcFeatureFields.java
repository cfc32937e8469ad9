// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.fields;

public class SrcFeatureFields {

  public static final String DATAKEY_MODIFICATIONUSER = "modificationUser";
}
