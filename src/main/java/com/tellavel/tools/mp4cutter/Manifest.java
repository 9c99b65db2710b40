/*
 * Holds the app's custom permission name as a string constant.
 */
package com.tellavel.tools.mp4cutter;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.tellavel.tools.mp4cutter.permission.C2D_MESSAGE";
  }
}
