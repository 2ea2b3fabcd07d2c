/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.drarevel.tecnostar;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.drarevel.tecnostar.permission.C2D_MESSAGE";
          
  }
}
