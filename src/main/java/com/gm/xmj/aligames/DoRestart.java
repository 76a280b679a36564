/*
 * Callback the progress dialog runs when its restart label is tapped.
 */
package com.gm.xmj.aligames;

public interface DoRestart {
    public void doRes();
}
