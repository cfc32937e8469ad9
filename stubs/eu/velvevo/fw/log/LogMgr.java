// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.fw.log;

public class LogMgr {

  public static void publishException(Throwable pException) {
    pException.printStackTrace();
  }

  public static void publishTrace(String pMessage) {
    System.out.println(pMessage);
  }

  public static Exception newException(String pMessage) {
    return new Exception(pMessage);
  }

  /** pFormat takes the pArgs as %s. */
  public static Exception newException(String pFormat, String[] pArgs) {
    return new Exception(String.format(pFormat, (Object[]) pArgs));
  }
}
