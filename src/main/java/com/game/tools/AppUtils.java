/*
 * Reads facts about the running app and device from the PackageManager and Build, and handles two
 * small file jobs: reading a JSON file's "version" number and copying an asset into the cache
 * directory. The package lookups catch their own exceptions and return null, or 0 for the version
 * code, so callers get a sentinel instead of an exception. getPackageFileVersion builds on
 * readJsonFile, and getAssetsCacheFile relies on Utils to create missing directories.
 */
package com.game.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class AppUtils {

    /**
     * 获取应用程序名称
     */
    public synchronized static String getAppName(Context context) {
        // The label is resolved through its resource id. When the manifest label is a literal
        // string, labelRes is 0, so the lookup throws and the method returns null.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取机型
     *
     * @return
     */
    public static String getAppModel() {
        // The brand and the model are joined by an underscore.
        return Build.BRAND + "_" + Build.MODEL;
    }

    /**
     * 获取系统时间(单位为秒)
     *
     * @return
     */
    public static long getSystemTime() {
        // Integer division drops the milliseconds: 12345999 ms becomes 12345.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 获取系统版本
     *
     * @return
     */
    public static String getSystemVersion() {
        // No space is inserted, so release "13" gives "Android13".
        return "Android" + Build.VERSION.RELEASE;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public synchronized static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public synchronized static int getVersionCode(Context context) {
        // Falls back to 0 if the package lookup fails, which callers cannot tell apart from a real
        // version code of 0.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取包名
     *
     * @return 当前应用的包名
     */
    public synchronized static String getPackageName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取程序logo
     *
     * @param context
     * @return
     */
    public synchronized static Bitmap getBitmap(Context context) {
        // Declared outside the try so the icon can be read after the lookup; a missing package
        // gives null.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Drawable icon = packageManager.getApplicationIcon(applicationInfo);
        // A bitmap-backed icon is returned as it is, without redrawing.
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // An adaptive or vector icon is drawn into a bitmap of its own size.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(canvas);
        return bitmap;
    }


    /**
     * 读取json文件中的version字段
     *
     * @return 版本号，读取失败时返回-1
     */
    public static int getPackageFileVersion(String filePath) {
        // Every failure yields -1: a missing file, a missing "version" key, bad JSON or a value
        // that is not a decimal integer. So {"version":"12"} gives 12 while {"version":"1.2"}
        // gives -1.
        String json = null;
        try {
            json = readJsonFile(filePath);
            if (json == null) {
                return -1;
            }
            JSONObject root = new JSONObject(json);
            String version = root.getString("version");
            PlatformLog.i("getPackageFileVersion version:" + version);
            return Integer.parseInt(version);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * 读取json文件
     *
     * @param fileName
     * @return
     */
    public static String readJsonFile(String fileName) {
        // Reads the whole file as text in 1024-character chunks. A missing file or an IOException
        // gives null, which getPackageFileVersion turns into -1.
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return null;
            }

            FileReader in = new FileReader(file);
            StringBuffer strBuf = new StringBuffer();
            char[] buffer = new char[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                strBuf.append(buffer, 0, len);
            }
            in.close();
            return strBuf.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 拷贝assets目录文件到缓存中
     * {@link Context#getCacheDir()}
     *
     * @param context   m上下文
     * @param assetPath assets目录相对路径
     * @return 将assets目录下file保存到缓存目录下返回该保存的完整路径
     */
    public static String getAssetsCacheFile(Context context, String assetPath) {
        // Mirrors the asset's relative path under the cache directory, so asset "cfg/a.json" is
        // written to <cacheDir>/cfg/a.json.
        File cacheFile = new File(context.getCacheDir(), assetPath);
        try {
            File parent = cacheFile.getParentFile();

            // Parent folders are created first, since createNewFile and the output stream fail
            // when the directory is absent.
            if(!parent.exists())
                Utils.getInstance().createDir(parent.getAbsolutePath());

            cacheFile.createNewFile();

            InputStream inputStream = context.getAssets().open(assetPath);

            try {
                // Opening the stream truncates any earlier copy, so each call rewrites the file
                // from the asset.
                FileOutputStream outputStream = new FileOutputStream(cacheFile.getAbsolutePath());

                try {
                    byte[] buffer = new byte[1024];
                    int size = 0;
                    while ((size = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, size);
                    }
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned in every case. An IOException is only printed, and the file may
        // then be missing or partly written.
        return cacheFile.getAbsolutePath();
    }
}
