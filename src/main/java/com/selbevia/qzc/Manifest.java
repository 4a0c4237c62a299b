/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.selbevia.qzc;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.selbevia.qzc.permission.JPUSH_MESSAGE";
  }
}
