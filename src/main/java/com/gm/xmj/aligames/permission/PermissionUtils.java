package com.gm.xmj.aligames.permission;

public class PermissionUtils {
    /**
     * Request code of the start-up permission request.
     */
    public static final int ResultCode1 = 100;
}
