/*
 * Holds the device id that GameImp falls back on, read from the system through Utils.
 */
package com.game.tools;

import android.app.Activity;

/**
 * Device data that GameImp falls back on when the SDK gives none.
 */
public class GameInfo {

    private String deviceId;

    /**
     * deviceId stays null until this is called once with an activity.
     */
    public void setDeviceId(Activity activity) {
        deviceId = Utils.getDeviceID(activity);
    }

    public String getDeviceId() {
        return deviceId;
    }
}
