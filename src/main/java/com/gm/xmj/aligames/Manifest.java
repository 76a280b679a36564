/*
 * Holds one permission name as a constant for code to reference.
 */
package com.gm.xmj.aligames;

public final class Manifest {
  public static final class permission {
    public static final String TT_PANGOLIN = "com.gm.qmxb.aligames.openadsdk.permission.TT_PANGOLIN";
  }
}
