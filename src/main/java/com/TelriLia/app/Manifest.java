package com.TelriLia.app;

// Permission names declared in the application manifest.

public final class Manifest {
  public static final class permission {
    /**
     * GCM requires this to be the package name followed by ".permission.C2D_MESSAGE".
     */
    public static final String C2D_MESSAGE="com.TelriLia.app.permission.C2D_MESSAGE";
  }
}
