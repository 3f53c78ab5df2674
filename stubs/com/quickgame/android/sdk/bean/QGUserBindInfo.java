/*
 * Stand-in for the sign-in and billing SDK's account bindings.
 */
package com.quickgame.android.sdk.bean;

public class QGUserBindInfo {

    private final boolean bindFacebook;

    public QGUserBindInfo(boolean bindFacebook) {
        this.bindFacebook = bindFacebook;
    }

    public boolean isBindFacebook() {
        return bindFacebook;
    }
}
