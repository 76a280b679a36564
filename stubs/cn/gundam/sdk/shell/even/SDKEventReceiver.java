// Stand-in for the UC game SDK (a sign-in and billing service that can't be had here).
package cn.gundam.sdk.shell.even;

/**
 * Base of the game's event receivers: UCGameSdk calls its methods marked with @Subscribe.
 */
public abstract class SDKEventReceiver {
}
