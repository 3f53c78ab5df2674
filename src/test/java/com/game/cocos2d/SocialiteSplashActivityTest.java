/*
 * Robolectric tests of the launcher SocialiteSplashActivity and its routing. launch builds it and
 * waits until it has started the system permission request for storage, about a second after
 * start. answer feeds back a grant or a refusal. The tests cover a grant leading to the game, a
 * refusal offering settings and then direct entry, a grant made in settings, and the routing
 * between LoadingActivity and AppActivity by OBB, output folder and cached version. The static
 * helpers are shared with LoadingActivityTest. Each test starts with empty data and fresh static
 * state and deletes the OBB at the end.
 */
package com.game.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.game.Phone;
import com.game.tools.Cache;
import com.game.tools.Utils;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SocialiteSplashActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The action of the intent that the platform starts when an activity requests permissions.
     */
    private static final String PERMISSION_SCREEN = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard"); // the phone's shared storage, home of the OBB folder
        // Data is cleared before newProcess so that Cache loads no leftover storage.ser.
        Phone.clearData();
        Phone.newProcess();
    }

    @After
    public void tearDown() {
        Phone.clearData();
        // The OBB sits in shared storage, outside data/, so it is deleted on its own.
        Utils.delFile(obbFile());
    }

    /** The launcher, started as from its icon; returns once it has asked for the permission. */
    static SocialiteSplashActivity launch() throws Exception {
        long start = System.currentTimeMillis();
        SocialiteSplashActivity splash = Robolectric.buildActivity(SocialiteSplashActivity.class).setup().get();
        Phone.waitFor(() -> { // until the system's permission screen is up
            ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
            return started != null && PERMISSION_SCREEN.equals(started.intent.getAction());
        });
        // At least 1000 ms must pass between the start and the request, so a launcher that asks at
        // once fails here.
        assertTrue("asked about a second after launch", System.currentTimeMillis() - start >= 1000);
        assertEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        return splash;
    }

    /** The user's answer to the permission request. */
    static void answer(SocialiteSplashActivity splash, boolean grant) {
        if (grant) {
            // The grant is made before the answer, so the activity's own permission check also
            // finds it granted.
            grantStorage();
        }
        // The activity's own request code is reused so that it recognises the answer.
        int requestCode = shadowOf(splash).getLastRequestedPermission().requestCode;
        splash.onRequestPermissionsResult(requestCode, new String[]{STORAGE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** The class name of the screen that the activity opened on finishing. */
    static String nextScreen(Activity activity) {
        // This takes the next started intent off the shadow's list, so a later call sees the one
        // after it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        return next.getComponent().getClassName();
    }

    static File obbFile() {
        // With package com.queen.xixyr and versionCode 1, this is main.1.com.queen.xixyr.obb in
        // the app's OBB folder.
        return new File(Utils.getInstance().getObbFilepath(RuntimeEnvironment.getApplication()));
    }

    private static void grantStorage() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // After this, permission checks for STORAGE succeed in the app.
        app.grantPermissions(STORAGE);
    }

    /** The README's start: launcher, permission granted, no OBB, on to the game activity. */
    @Test
    public void grantedPermissionOpensTheGame() throws Exception {
        SocialiteSplashActivity splash = launch();
        System.out.println("screen: " + splash.getClass().getSimpleName() + " asked for " + STORAGE);
        answer(splash, true);
        // With no OBB present, the launcher goes straight to AppActivity, not LoadingActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        System.out.println("screen: " + game.getClass().getSimpleName() + " started");
        assertTrue(splash.isFinishing());
    }

    /** Refused; settings, back still refused, the dialog again; "直接進入" goes on. */
    @Test
    public void refusedPermissionOffersSettingsThenEntry() throws Exception {
        SocialiteSplashActivity splash = launch();
        answer(splash, false);
        // The refusal shows a dialog whose positive button leads to the app's settings.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("前往設置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app, identified by a package: URI.
        assertEquals("package:com.queen.xixyr", settings.getDataString());

        // Coming back with the permission still refused shows a new dialog, not the first one
        // again.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        assertEquals("直接進入", again.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button enters the game without the permission.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppActivity.class.getName(), nextScreen(splash));
    }

    /** Granted in the settings screen, the return goes on by itself. */
    @Test
    public void grantedInSettingsGoesOnOnReturn() throws Exception {
        SocialiteSplashActivity splash = launch();
        answer(splash, false);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        // The grant happens while the settings screen is open, so the result on return finds it
        // granted and shows no dialog.
        grantStorage();
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(AppActivity.class.getName(), nextScreen(splash));
    }

    /** With an OBB, extraction unless its output is there and the cached version current. */
    @Test
    public void routesByObbOutputAndCachedVersion() throws Exception {
        grantStorage();
        obbFile().getParentFile().mkdirs();
        obbFile().createNewFile();
        // The OBB is present but nothing has been extracted yet, so the launcher goes to
        // extraction.
        assertEquals(LoadingActivity.class.getName(), routeOnce());

        new File("data/data/com.queen.xixyr/files/obb/res").mkdirs();
        // The output folder exists, but no version is cached, so extraction still runs.
        assertEquals(LoadingActivity.class.getName(), routeOnce());
        Cache.put("versionCode", 0);
        // persist is needed, because the new process in routeOnce reloads only what storage.ser
        // holds.
        Cache.persist();
        // A cached 0 differs from versionCode 1, so extraction runs again.
        assertEquals(LoadingActivity.class.getName(), routeOnce());
        Cache.put("versionCode", 1);
        Cache.persist();
        // The output is present and the cached 1 matches versionCode 1, so the launcher opens the
        // game.
        assertEquals(AppActivity.class.getName(), routeOnce());
        // Reopened while the process still lives, it routes again.
        assertEquals(AppActivity.class.getName(), route());
    }

    /** A launch in a new process, with the permission already granted. */
    private static String routeOnce() throws Exception {
        // The static state, including the launcher's first-creation flag, resets, and Cache
        // reloads from storage.
        Phone.newProcess();
        return route();
    }

    /** A launch with the permission already granted: the screen that the launcher opened. */
    static String route() {
        // With the permission already granted, the launcher routes and finishes during setup
        // itself, since nextScreen asserts this at once.
        return nextScreen(Robolectric.buildActivity(SocialiteSplashActivity.class).setup().get());
    }
}
