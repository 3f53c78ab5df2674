/*
 * Stand-in for the sign-in and billing SDK's login state: 1 signed in, 2 cancelled, else failed.
 */
package com.quickgame.android.sdk.model;

public class QGUserHolder {

    private final int stateCode;

    public QGUserHolder(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }
}
