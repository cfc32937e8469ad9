// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package com.velvevo.src.feature.fields;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The host's collector: the keys asked, the values set. */
public class FieldsCollector implements IFieldsCollector {

  protected List<String> fKeys;
  protected Map<String, Object> fValues = new HashMap<>();
  protected int fNext = 0;

  public FieldsCollector(String... pKeys) {
    fKeys = List.of(pKeys);
  }

  @Override
  public void startIterate() {
    fNext = 0;
  }

  @Override
  public String nextUnfilledDataKey() {
    while(fNext < fKeys.size()) {
      String vKey = fKeys.get(fNext++);
      if(!fValues.containsKey(vKey)) return vKey;
    }
    return null;
  }

  @Override
  public void setData(String pDataKey, Object pValue) {
    fValues.put(pDataKey, pValue);
  }

  public Object getData(String pDataKey) {
    return fValues.get(pDataKey);
  }
}
