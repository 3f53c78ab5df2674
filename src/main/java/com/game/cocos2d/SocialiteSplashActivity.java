/*
 * Entry screen that settles write access to external storage before choosing the next activity. On
 * Android 6.0 and later it collects the missing permission in mCheckPermissions and asks for it
 * after a one-second delay. It drops entries as they are granted, either in the permission result
 * or after a return from the app's settings page. While any remain, a dialog offers the settings
 * page or entering anyway. startGame then opens LoadingActivity when the obb needs extracting and
 * AppActivity otherwise, and finishes this screen.
 */
package com.game.cocos2d;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.game.tools.AppUtils;
import com.game.tools.Cache;
import com.game.tools.PlatformLog;
import com.game.tools.Utils;
import com.queen.xixyr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;

public class SocialiteSplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "SocialiteSplashActivity";
    private static final int REQUEST_SETTING = 110;
    private static final int CODE_WRITE_EXTERNAL_STORAGE = 0x02;

    /**
     * Per instance, so every creation (a relaunch, or a recreation such as on rotation) requests
     * permission and moves on.
     */
    private boolean FirstCreat = true;
    /**
     * Permissions still not granted. requestPermission fills the list, and the result and settings
     * paths remove granted entries, so an empty list means everything needed is in place.
     */
    private List<String> mCheckPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        PlatformLog.i("创建权限请求弹窗");
        if (FirstCreat) {
            FirstCreat = false;
            requestPermission();
        }
    }

    private void startGame() {
        PlatformLog.i("SocialiteSplashActivity startGame");
        String obbFileDir = Utils.getInstance().getObbFilepath(this);
        String outDir = "data/data/" + "com.queen.xixyr" + "/files/obb/res";
        PlatformLog.i(outDir);
        File outPath = new File(outDir);
        File obbFile = new File(obbFileDir);
        String versionCode = Cache.fetchString("versionCode");
        int ver = AppUtils.getVersionCode(this);
        int updateversion = 0;
        // The stored value is written by LoadingActivity after a successful extraction. A missing
        // value, or one below the installed version code, marks the extracted resources as stale.
        // A stored string that is not an integer makes Integer.valueOf throw.
        if (versionCode == null || Integer.valueOf(versionCode) < ver) {
            updateversion = 1;
        }
        PlatformLog.i("SocialiteSplashActivity" + " curversion:" + ver);
        PlatformLog.i("SocialiteSplashActivity" + " version:" + (versionCode == null ? "" : versionCode));
        PlatformLog.i("SocialiteSplashActivity outDir.exists():" + (outPath.exists() ? "true" : "false"));
        PlatformLog.i("SocialiteSplashActivity obbFile.exists():" + (obbFile.exists() ? "true" : "false"));
        // Goes straight to the game when the resources were already extracted for this version, or
        // when there is no obb file to extract. Otherwise it routes through LoadingActivity: for
        // example, stored "5" with installed 6 gives updateversion 1, so an existing obb is
        // extracted again.
        if ((outPath.exists() && updateversion==0) || !obbFile.exists()) {
            Intent intent = new Intent();
            //需要切换的activity
            intent.setClass(this, AppActivity.class);
            startActivity(intent);
            PlatformLog.i("启动 AppActivity");
            this.finish();
        } else {
            Intent intent = new Intent();
            //需要切换的activity
            intent.setClass(this, LoadingActivity.class);
            startActivity(intent);
            PlatformLog.i("启动 LoadingActivity");
            this.finish();
        }

    }

    private void requestPermission() {
        Log.e(TAG, "requestPermission");
        // Before Android 6.0 permissions are granted at install, so there is nothing to ask and
        // the game starts directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startGame();
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mCheckPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (mCheckPermissions.size() > 0) {
            // The request is made from the timer's background thread one second later. The timer
            // is cancelled inside the task, so its thread ends after this single run.
            final Timer timer = new Timer("requestPermission");
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(SocialiteSplashActivity.this, mCheckPermissions.toArray(new String[mCheckPermissions.size()]), CODE_WRITE_EXTERNAL_STORAGE);
                    timer.cancel();
                }

            };
            timer.schedule(task, 1000);

        } else {
            startGame();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each granted entry is removed by name from the pending list. An empty grantResults, as
        // when the request is interrupted, leaves the list unchanged and so leads to the refusal
        // dialog.
        if (requestCode == CODE_WRITE_EXTERNAL_STORAGE) {
            PlatformLog.i(TAG, "onRequestPermissionsResult--" + "requestCode:" + requestCode + ",grantResults length:" + grantResults.length);
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    PlatformLog.i("删除需要检查的权限 : " + permissions[i]);
                    mCheckPermissions.remove(permissions[i]);
                }
            }
            if (mCheckPermissions.size() > 0) {
                onRefusePermission();
            } else {
                startGame();
            }
        }
    }

    private void onRefusePermission() {
        // The message warns that required permissions are off and the game may not run properly.
        // The positive button opens this app's details page in system settings under
        // REQUEST_SETTING, and the negative one starts the game without the permission.
        new AlertDialog.Builder(SocialiteSplashActivity.this, com.facebook.R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                .setMessage("沒有開啟必需權限,可能導致遊戲無法正常運行,您可以選擇前往設置，或嘗試直接進入").setPositiveButton("前往設置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivityForResult(intent, REQUEST_SETTING);
            }
        }).setNegativeButton("直接進入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startGame();

            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult--" + "requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Results with any other request code are ignored. Otherwise the pending list is
        // rechecked, so the dialog reappears until the permission is granted or the player chooses
        // to enter anyway.
        if (requestCode == REQUEST_SETTING) {
            checkPermission();
            if (mCheckPermissions.size() > 0) {
                onRefusePermission();
            } else {
                startGame();
            }
        }
    }

    private void checkPermission() {
        // Removes entries through the iterator so they can be dropped while iterating without a
        // ConcurrentModificationException.
        for (ListIterator<String> it = mCheckPermissions.listIterator(); it.hasNext(); ) {
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), it.next());
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                it.remove();
            }
        }
    }
}
