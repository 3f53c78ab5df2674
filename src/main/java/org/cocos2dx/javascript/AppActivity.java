/*
 * The Cocos2d-x game activity. onCreate shows a loading dialog, sets up PlatformGame with this
 * activity, a fresh GameInfo, the SDK manager and a callback, and then asks for a version check.
 * Each result from GameImp becomes a call to NativeBridge.onResult in the scripts. CloseDialog and
 * sClientOK are static, so script-side calls can end the loading screen and enable the back key
 * without a reference to the activity.
 */
package org.cocos2dx.javascript;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.game.cocos2d.PlatformGame;
import com.game.interfaces.OnResultCallback;
import com.game.tools.GameInfo;
import com.quickgame.android.sdk.QuickGameManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * The game activity. It shows a loading dialog until the game's scripts call gamedreamerStart,
 * and hands every result from GameImp to the scripts.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Set by gamedreamerStart once the game's scripts run; until then back is not passed on.
     */
    public static boolean sClientOK = false;
    /**
     * Static so that CloseDialog, which has no instance, can reach the dialog shown by the most
     * recent onCreate.
     */
    private static ProgressDialog sLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown before init, so it covers the version check and script start-up.
        sLoadingDialog = ProgressDialog.show(this, null, "Loading...");
        PlatformGame.getInstance().init(this, new GameInfo(), QuickGameManager.getInstance(), new OnResultCallback() {
            @Override
            public void onResult(String result) {
                // JSONObject.quote turns the JSON text into a quoted script string, so the quotes
                // inside it cannot break the evaluated call; the script receives a string, not an
                // object.
                Cocos2dxJavascriptJavaBridge.evalString("NativeBridge.onResult(" + JSONObject.quote(result) + ")");
            }
        }).game().checkVersion();
    }

    /**
     * Dismisses the loading dialog on the UI thread; callable from any thread.
     */
    public static void CloseDialog() {
        // Posting to the main looper lets calls from script or worker threads dismiss the dialog
        // on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog is null when no AppActivity has been created yet.
                if (sLoadingDialog != null) {
                    sLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes this activity; before sClientOK is set, it
        // does nothing at all.
        if (sClientOK) {
            PlatformGame.getInstance().game().onBackPressed();
        }
    }
}
