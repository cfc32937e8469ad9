// Stand-in for the Renterio document server's API (Renterio can't be had here): members as the connector calls them.
package org.renterio.ecm.core.api.security;

public class SecurityConstants {

  public static final String EVERYTHING = "Everything";

  public static final String READ = "Read";

  public static final String READ_PROPERTIES = "ReadProperties";

  public static final String READ_CHILDREN = "ReadChildren";

  public static final String WRITE = "Write";

  public static final String WRITE_PROPERTIES = "WriteProperties";

  public static final String ADD_CHILDREN = "AddChildren";

  public static final String REMOVE_CHILDREN = "RemoveChildren";

  public static final String REMOVE = "Remove";
}
