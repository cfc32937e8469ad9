// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.fw.util.lang;

/** Carries a checked exception through a signature that can't declare it. */
public class TunneledException extends RuntimeException {

  public TunneledException(Exception pCause) {
    super(pCause);
  }
}
