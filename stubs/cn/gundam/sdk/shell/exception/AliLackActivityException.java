// Stand-in for the UC game SDK (a sign-in and billing service that can't be had here).
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("activity is null");
    }
}
