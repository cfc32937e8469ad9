// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.runtime.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The services that the start registers. */
public class Framework {

  protected static final Map<Class<?>, Object> sServices = new ConcurrentHashMap<>();

  public static <T> T getService(Class<T> pClass) {
    return pClass.cast(sServices.get(pClass));
  }

  public static <T> void registerService(Class<T> pClass, T pService) {
    sServices.put(pClass, pService);
  }
}
