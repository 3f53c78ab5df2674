/*
 * Holds one process-wide PlatformGame, created lazily by the holder class on the first getInstance
 * call. It stores the activity, game info, SDK manager and callback passed to init, and builds a
 * GameImp from them on the first game() call. init must run before that call; later init calls
 * update the stored values but not an already built GameImp.
 */
package com.game.cocos2d;

import com.game.interfaces.OnResultCallback;
import com.game.tools.GameImp;
import com.game.tools.GameInfo;
import com.quickgame.android.sdk.QuickGameManager;

import org.cocos2dx.javascript.AppActivity;

public class PlatformGame {

    private static OnResultCallback callback;
    private static AppActivity mainActivity;
    private static QuickGameManager sdkInstance;

    private GameImp gameInstance;
    private GameInfo gameInfo;

    private PlatformGame() {
        System.out.println("Singleton has loaded");
    }

    public static final PlatformGame getInstance() {
        return PlatformGame.PlatformGameHolder.instance;
    }

    public PlatformGame init(AppActivity activity, GameInfo info, QuickGameManager instance, OnResultCallback result) {
        mainActivity = activity;
        gameInfo = info;
        callback = result;
        sdkInstance = instance;
        return this;
    }

    public GameImp game() {
        if (gameInstance == null) {
            gameInstance = new GameImp(mainActivity, gameInfo, sdkInstance, callback);
        }

        return gameInstance;
    }

    private static class PlatformGameHolder {
        private static PlatformGame instance = new PlatformGame();
    }
}
