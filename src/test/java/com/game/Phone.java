/*
 * Test helpers that act out what the phone does around the app. newProcess uses reflection to
 * reset static fields to their start values and then reloads Cache from storage.ser, so anything
 * not persisted is lost, as it would be after a restart. clearData deletes the app's files under
 * data/. waitFor pumps the Robolectric main looper until a condition holds. gameResults reads back
 * each result delivered to the scripts from the log.
 */
package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.cocos2d.LoadingActivity;
import com.game.cocos2d.PlatformGame;
import com.game.tools.Cache;
import com.game.tools.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/**
 * What the phone does around the app in the tests: a new process (the static state that lives as
 * long as one), its data folder, and the game's scripts receiving results.
 */
public class Phone {

    /** Static state starts over, as in a new process; Cache starts with no map and loads storage.ser. */
    public static void newProcess() throws Exception {
        set(LoadingActivity.class, null, "FirstCreat", true);
        set(AppActivity.class, null, "sClientOK", false);
        set(PlatformGame.class, PlatformGame.getInstance(), "gameInstance", null);
        set(Cache.class, null, "storage", null);
        // Cache.load is private, so reflection runs it to read storage.ser again into the map that
        // was just cleared.
        Method load = Cache.class.getDeclaredMethod("load");
        load.setAccessible(true);
        load.invoke(null);
    }

    /** Removes what the app wrote under data/ (relative to the working directory). */
    public static void clearData() {
        // delFile returns false when there is no data folder; that result is ignored.
        Utils.delFile(new File("data"));
    }

    /** Runs the main looper until done holds, letting the app's own threads work; 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first, then the 10 s limit. The loop idles the looper and
        // sleeps 20 ms, so background threads get time to post their work.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs every task queued on the main thread, such as Handler messages and posted
            // dismissals.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Each result that reached the game's scripts through the engine's evalString, in order. */
    public static List<JSONObject> gameResults() throws Exception {
        List<JSONObject> results = new ArrayList<>();
        // This relies on each evalString call being logged under this tag, with the evaluated
        // script as the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            // The text between the first '(' and the last ')' of NativeBridge.onResult("...") is
            // the quoted string literal.
            String arg = item.msg.substring(item.msg.indexOf('(') + 1, item.msg.lastIndexOf(')'));
            // Wrapping it as ["..."] lets JSONArray undo the quoting; the text that comes out is
            // then parsed as the result object.
            results.add(new JSONObject(new JSONArray("[" + arg + "]").getString(0)));
        }
        return results;
    }

    /**
     * target is null for the static fields set above.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
