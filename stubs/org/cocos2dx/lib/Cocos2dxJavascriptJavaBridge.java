/*
 * Stand-in for the cocos2d-x engine's script bridge, which is not rebuilt: it logs the script
 * that the game's scripts would run.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    /**
     * Only logs the script, where cocos2d-x's evalString runs it in the engine.
     */
    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
    }
}
