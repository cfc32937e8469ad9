// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.fw.pools;

public class PoolBuffers {

  public static StringBuilder popStringBuilder() {
    return new StringBuilder();
  }

  public static String getStringAndFreeStringBuilder(StringBuilder pBuilder) {
    return pBuilder.toString();
  }
}
