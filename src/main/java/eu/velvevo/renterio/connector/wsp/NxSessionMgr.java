/*
 * A thread-local holder that gives each thread its own new NxSession the first time it is read.
 */
package eu.velvevo.renterio.connector.wsp;

public class NxSessionMgr extends ThreadLocal<NxSession>{

  @Override
  protected NxSession initialValue() {
    return new NxSession();
  }

}
