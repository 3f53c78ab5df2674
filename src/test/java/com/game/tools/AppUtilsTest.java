/*
 * Robolectric tests of AppUtils against the test manifest of package com.queen.xixyr. They cover
 * the app name, version name and code, package name and icon, device model and system version, the
 * version read from a JSON manifest file, and copying an asset into the cache folder.
 */
package com.game.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Package facts from the manifest, device facts, and the JSON and asset file helpers. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * Robolectric's application, built from the app's manifest and resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void packageAndDeviceFacts() throws Exception {
        // Without one set, Robolectric's package manager gives the framework's adaptive icon, drawn.
        PackageManager pm = context.getPackageManager();
        assertTrue(AppUtils.getBitmap(context).getWidth() > 0);
        // A phone's gives the manifest's icon.
        shadowOf(pm).setApplicationIcon("com.queen.xixyr", pm.getApplicationInfo("com.queen.xixyr", 0).loadIcon(pm));
        assertEquals("Game", AppUtils.getAppName(context));
        assertEquals("1.0", AppUtils.getVersionName(context));
        // This versionCode 1 is the same one used in the OBB file name and in the cached version
        // in the other tests.
        assertEquals(1, AppUtils.getVersionCode(context));
        assertEquals("com.queen.xixyr", AppUtils.getPackageName(context));
        Bitmap icon = AppUtils.getBitmap(context);
        // The manifest's icon is drawn at 48 px wide.
        assertEquals(48, icon.getWidth());
        assertEquals(Build.BRAND + "_" + Build.MODEL, AppUtils.getAppModel());
        assertEquals("Android" + Build.VERSION.RELEASE, AppUtils.getSystemVersion());
    }

    @Test
    public void packageFileVersionReadsNumbersAndStringsElseMinusOne() throws Exception {
        File file = new File(context.getCacheDir(), "project.manifest");
        // Each pair is the file content and the expected result. An integer or an all-digit string
        // gives its value; a non-numeric string, a fraction, a missing key or text that is not
        // JSON gives -1.
        String[][] cases = {{"{\"version\": 3}", "3"}, {"{\"version\": \"3\"}", "3"}, {"{\"version\": \"3a\"}", "-1"},
                {"{\"version\": 3.5}", "-1"}, {"{\"name\": 3}", "-1"}, {"not json", "-1"}};
        for (String[] c : cases) {
            Files.write(file.toPath(), c[0].getBytes());
            assertEquals(c[0], Integer.parseInt(c[1]), AppUtils.getPackageFileVersion(file.getPath()));
        }
        // A missing file gives -1 from getPackageFileVersion and null from readJsonFile.
        assertEquals(-1, AppUtils.getPackageFileVersion(new File(context.getCacheDir(), "none").getPath()));
        assertNull(AppUtils.readJsonFile(new File(context.getCacheDir(), "none").getPath()));
    }

    @Test
    public void assetsCacheFileCopiesTheAsset() {
        // The asset is copied to the same relative path under the cache folder, and the absolute
        // path is returned.
        String path = AppUtils.getAssetsCacheFile(context, "res/project.manifest");
        assertEquals(new File(context.getCacheDir(), "res/project.manifest").getAbsolutePath(), path);
        // The whole text comes back, trailing newline included.
        assertEquals("{\"version\": \"1\"}\n", AppUtils.readJsonFile(path));
    }
}
