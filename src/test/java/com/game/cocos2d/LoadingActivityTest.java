/*
 * Robolectric tests of the loading screen, reached from the launcher once the storage permission
 * is granted. The first test builds an OBB zip of known sizes and steps the main looper one task
 * at a time. It checks that progress text is shown, that the output is extracted and stale files
 * are cleared, that the launch moves on to AppActivity, and that the cached version then skips
 * extraction. The second test feeds a file that is not a zip and checks the failure dialog, the
 * "error" text, and that OK closes the screen. Setup and cleanup reuse the launcher tests'
 * fixtures.
 */
package com.game.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.game.Phone;
import com.game.tools.AppUtils;
import com.game.tools.Cache;
import com.queen.xixyr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * The folder that extraction writes to under the test's data directory.
     */
    private static final String OUT = "data/data/com.queen.xixyr/files/obb/res";

    /**
     * Reused for its setUp and tearDown: shared storage registered, data cleared, a fresh process,
     * and the OBB deleted afterwards.
     */
    private final SocialiteSplashActivityTest launcher = new SocialiteSplashActivityTest();

    @Before
    public void setUp() throws Exception {
        launcher.setUp();
    }

    @After
    public void tearDown() {
        launcher.tearDown();
    }

    /** From the launcher, the permission granted, to the loading screen. */
    private static LoadingActivity launchToLoading() throws Exception {
        SocialiteSplashActivity splash = SocialiteSplashActivityTest.launch();
        SocialiteSplashActivityTest.answer(splash, true);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the intent the launcher
        // sent.
        return Robolectric.buildActivity(LoadingActivity.class, next).setup().get();
    }

    /** The OBB extracted with its progress shown, the version cached, then the game. */
    @Test
    public void extractsObbThenOpensTheGame() throws Exception {
        File obb = SocialiteSplashActivityTest.obbFile();
        obb.getParentFile().mkdirs();
        // The entries hold 1 MiB, 2 MiB and 4 bytes, with no folder entries, so the total reported
        // is 3 MB and parent folders must be made.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("res/a.bin"));
            zip.write(new byte[1024 * 1024]);
            zip.putNextEntry(new ZipEntry("src/x/b.bin"));
            zip.write(new byte[2 * 1024 * 1024]);
            zip.putNextEntry(new ZipEntry("main.js"));
            zip.write("main".getBytes());
        }
        // A stale file in the output, which a good extraction is expected to remove.
        File old = new File(OUT, "old.js");
        old.getParentFile().mkdirs();
        old.createNewFile();

        LoadingActivity loading;
        // The extraction thread first takes AppUtils' lock (getVersionCode, for the OBB path):
        // holding it keeps the thread waiting until the screen is up, so each message is seen.
        synchronized (AppUtils.class) {
            loading = launchToLoading();
        }
        TextView size = loading.findViewById(R.id.tv_size);
        List<String> shown = new ArrayList<>();
        // One main-looper task is run at a time and tv_size is recorded after each, so every
        // progress message can be seen before a later one replaces it.
        for (long end = System.currentTimeMillis() + 10000; !loading.isFinishing(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                shown.add(size.getText().toString());
            }
        }
        // "1MB / 3MB" follows the first file's report: 1 MiB done, 3 MiB in total.
        assertTrue(shown.toString(), shown.contains("1MB / 3MB"));
        assertEquals("Extraction complete.", ((TextView) loading.findViewById(R.id.tv_speed)).getText().toString());
        assertEquals(2 * 1024 * 1024, new File(OUT, "src/x/b.bin").length());
        assertTrue(new File(OUT, "res/a.bin").exists() && new File(OUT, "main.js").exists());
        assertFalse(old.exists());
        assertEquals(AppActivity.class.getName(), SocialiteSplashActivityTest.nextScreen(loading));

        Phone.newProcess(); // the next start reads the persisted version: no extraction
        // The cached version equals the app's versionCode 1, which is what lets the next start
        // skip extraction.
        assertEquals("1", Cache.fetchString("versionCode"));
        // route builds the launcher in the current process, with the permission, OBB and output
        // already in place.
        assertEquals(AppActivity.class.getName(), SocialiteSplashActivityTest.route());
    }

    /** An OBB that is no zip: the failure dialog, and OK closes the screen. */
    @Test
    public void unreadableObbShowsFailureDialog() throws Exception {
        File obb = SocialiteSplashActivityTest.obbFile();
        obb.getParentFile().mkdirs();
        // ZipFile rejects this content, so extraction fails with message 10003.
        Files.write(obb.toPath(), "not a zip".getBytes());

        LoadingActivity loading = launchToLoading();
        // Extraction runs off the main thread, so the test pumps the looper until the dialog
        // appears.
        Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Extraction failed. Please restart the game!", shadowOf(dialog).getMessage().toString());
        assertEquals("error", ((TextView) loading.findViewById(R.id.tv_size)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isFinishing());
        // Nothing was extracted, and the output folder was never created.
        assertFalse(new File(OUT).exists());
    }
}
