// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.fw.initapp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemPropsParser {

  protected static final Pattern sProp = Pattern.compile("\\$\\{([^}]+)\\}");

  /** Each ${name} becomes the system property of that name; an unset one stays as written. */
  public static String replaceProps(String pValue) {
    if(pValue == null) return null;
    Matcher vMatcher = sProp.matcher(pValue);
    StringBuilder vResult = new StringBuilder();
    while(vMatcher.find()) {
      vMatcher.appendReplacement(vResult, Matcher.quoteReplacement(System.getProperty(vMatcher.group(1), vMatcher.group())));
    }
    vMatcher.appendTail(vResult);
    return vResult.toString();
  }
}
