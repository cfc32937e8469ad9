package eu.velvevo.renterio.connector;

import org.renterio.ecm.core.api.CoreSession;

/**
 * La session Renterio du thread courant, fixée par celui qui sert le thread.
 */
public class CoreSessionRenterio {

  /**
   * One value per thread: getSession gives null on a thread that never set one.
   */
  protected static ThreadLocal<CoreSession> sSession = new ThreadLocal<CoreSession>();

  public static CoreSession getSession() {
    return sSession.get();
  }

  public static void setSession(CoreSession pSession) {
    sSession.set(pSession);
  }
}
