/*
 * Holds the app's two custom permission names as string constants.
 */
package com.minovan.android.eculaw;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.minovan.android.eculaw.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.minovan.android.eculaw.permission.MAPS_RECEIVE";
  }
}
