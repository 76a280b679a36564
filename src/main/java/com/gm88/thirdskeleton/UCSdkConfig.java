/*
 * Holds fixed UC SDK settings: a game id, a sign key and portrait screen orientation.
 */
package com.gm88.thirdskeleton;

import cn.gundam.sdk.shell.open.UCOrientation;

/**
 *  配置类
 */

public class UCSdkConfig {
    public static final int gameId = 0;
    public static final String sign_key = "YOUR_UC_SIGN_KEY";
    
    public static final UCOrientation mUCOrientation = UCOrientation.PORTRAIT;
}
