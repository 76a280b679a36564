// Stand-in for the Egret engine (a renderer that can't be had here).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /**
     * A native function that the game's script calls by name.
     */
    interface INativeInterface {
        void callback(String message);
    }
}
