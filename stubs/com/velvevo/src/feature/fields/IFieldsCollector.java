// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.fields;

public interface IFieldsCollector {

  void startIterate();

  /** The next key asked and not filled yet, null at the end. */
  String nextUnfilledDataKey();

  void setData(String pDataKey, Object pValue);
}
