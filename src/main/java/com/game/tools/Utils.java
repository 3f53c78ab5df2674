/*
 * Shared helpers for OBB paths, file copying and deletion, zip extraction with progress, the
 * device id, and wrapping results for the game. unzipFile reports to the caller's Handler through
 * fixed message codes, with progress in whole megabytes held in a Bundle. callBackResult turns a
 * ResultCode and a data object into the single JSON text that OnResultCallback receives. The
 * instance methods keep no state, so one shared instance serves every caller.
 */
package com.game.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.game.interfaces.OnResultCallback;
import com.game.other.ResultCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * File, device and callback helpers shared by the activities and GameImp.
 */
public class Utils {

    /**
     * One shared instance is used; its methods read and write no fields.
     */
    private static final Utils UTILS = new Utils();
    /**
     * Divisor for the progress values; sizes are floored to whole MiB, so a 4-byte file adds
     * nothing.
     */
    private static final int MB = 1024 * 1024;

    public static Utils getInstance() {
        return UTILS;
    }

    /**
     * The main OBB as the store places it: main.<versionCode>.<package>.obb in the OBB folder.
     */
    public String getObbFilepath(Context context) {
        // With versionCode 1 and package com.queen.xixyr, this gives
        // <obbDir>/main.1.com.queen.xixyr.obb.
        return context.getObbDir() + "/main." + AppUtils.getVersionCode(context) + "."
                + context.getPackageName() + ".obb";
    }

    public void createDir(String path) {
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        new File(path).mkdirs();
    }

    /**
     * Copies one file, making the target's folder first. A failure is only logged.
     */
    public void copyFile(String from, String to) {
        File target = new File(to);
        createDir(target.getParent());
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            PlatformLog.e(e);
        }
    }

    /**
     * Hands the game one JSON text: {"code": ..., "msg": ..., "data": body}. It throws nothing,
     * so callers outside a try block are safe.
     */
    public void callBackResult(ResultCode code, JSONObject body, OnResultCallback callback) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", code.getCode());
            result.put("msg", code.getMessage());
            result.put("data", body);
            PlatformLog.i("callBackResult " + result);
            // An exception thrown by the callback itself is also caught below and only logged.
            callback.onResult(result.toString());
        } catch (Exception e) {
            PlatformLog.e(e);
        }
    }

    /**
     * Deletes a file or a whole folder. False when nothing was there.
     */
    public static boolean delFile(File file) {
        if (!file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, which ends the recursion. A folder's children are
        // removed first because File.delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFile(child);
            }
        }
        // Only the top entry's deletion decides the result; failures further down are not
        // reported.
        return file.delete();
    }

    /**
     * Extracts every entry of the zip into outDir. Posts 10000 at the start, 10001 after each file
     * and 10002 at the end, the last two with PERCENT (MB done) and MAXVALUE (MB in all); on
     * failure posts 10003 and returns false.
     */
    public static boolean unzipFile(String zipPath, String outDir, Handler handler) {
        // The start message goes out before the zip is opened, so an unreadable file yields 10000
        // and then 10003.
        handler.sendEmptyMessage(10000);
        try (ZipFile zip = new ZipFile(zipPath)) {
            // The first pass sums the uncompressed entry sizes, so MAXVALUE is known before
            // anything is written.
            long total = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                total += e.nextElement().getSize();
            }
            long done = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for each file, because a zip may list "res/a.bin"
                // without any "res/" entry.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    // done counts the bytes actually copied, not the declared size.
                    done += copy(in, os);
                }
                // For 1 MiB, 2 MiB and 4-byte entries, the first report carries PERCENT 1 and
                // MAXVALUE 3, and the later ones 3 of 3.
                sendProgress(handler, 10001, done, total);
            }
            sendProgress(handler, 10002, done, total);
            return true;
        } catch (IOException e) {
            PlatformLog.e(e);
            handler.sendEmptyMessage(10003);
            return false;
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static void sendProgress(Handler handler, int what, long done, long total) {
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        // Integer division floors the value, so 1.9 MiB reports as 1.
        bundle.putInt("PERCENT", (int) (done / MB));
        bundle.putInt("MAXVALUE", (int) (total / MB));
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        int len;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
            count += len;
        }
        return count;
    }
}
