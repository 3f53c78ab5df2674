/*
 * Shows extraction progress while a background thread unpacks the game's obb archive into the
 * app's files/obb/res directory, then hands over to AppActivity. zipFile clears the old output and
 * calls Utils.unzipFile with the activity's handler, which turns messages coded 10000 to 10003
 * into label and progress bar updates on the main thread. Code 10002 records the current version
 * code in Cache and starts the game. A failed or throwing unzip instead shows a dialog that closes
 * the activity. The static FirstCreat flag lets extraction start only from the first creation in a
 * process.
 */
package com.game.cocos2d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.game.tools.AppUtils;
import com.game.tools.Cache;
import com.game.tools.DownLoadProgressbar;
import com.game.tools.PlatformLog;
import com.game.tools.Utils;
import com.queen.xixyr.R;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;

public class LoadingActivity extends Activity {


    private DownLoadProgressbar mProgress;
    private TextView mSize;
    private TextView mSpeed;
    private static boolean FirstCreat = true;
    private View main;
    private boolean isExecueLog = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10000://显示进度条
                    mSize.setText("Start!");
                    mSpeed.setText("Extracting files...");
                    break;
                case 10001:
                    Bundle bundle;
                    int percent;
                    int maxValue;
                    bundle = msg.getData();
                    percent = bundle.getInt("PERCENT");
                    maxValue = bundle.getInt("MAXVALUE");
                    PlatformLog.i("解压 :" + percent + "MB / " + maxValue + "MB");
                    mSize.setText(percent + "MB / " + maxValue + "MB");
                    mSpeed.setText("Extracting files...");
                    mProgress.setMaxValue(maxValue);
                    mProgress.setCurrentValue(percent);
                    break;
                case 10002:
                    PlatformLog.i("解压obb完成");
                    mSize.setText("End!");
                    bundle = msg.getData();
                    percent = bundle.getInt("PERCENT");
                    maxValue = bundle.getInt("MAXVALUE");
                    mProgress.setMaxValue(maxValue);
                    mProgress.setCurrentValue(percent);
                    mSpeed.setText("Extraction complete.");
                    PlatformLog.i("关闭loading");
                    try {
                        PlatformLog.i("解压obb成功 进入APPActivity version：" + AppUtils.getVersionCode(LoadingActivity.this));
                        // Storing the installed version code lets SocialiteSplashActivity skip
                        // extraction on later launches, since it compares this value with the
                        // current one. If anything here throws, the error is only logged and the
                        // screen stays on the completion text.
                        Cache.put("versionCode", AppUtils.getVersionCode(LoadingActivity.this));
                        Cache.persist();
                        startGame();
                    } catch (Exception e) {
                        PlatformLog.e(e);
                    }
                    break;
                case 10003:
                    mSize.setText("error");
                    mSpeed.setText("");
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        main = getLayoutInflater().inflate(R.layout.activity_main, null);
        main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        setContentView(main);
        mProgress = findViewById(R.id.dp_game_progress);
        mSize = findViewById(R.id.tv_size);
        mSpeed = findViewById(R.id.tv_speed);
        mSize.setText("start!");

        // FirstCreat is static, so it outlives each instance. Only the first creation in a process
        // starts extraction, and any later instance, such as one recreated after rotation,
        // finishes at once.
        if (FirstCreat) {
            FirstCreat = false;
            PlatformLog.i("LoadingActivity 启动解压 ");
            zipFile();//解压obb包
        } else {
            this.finish();
        }
    }

    /**
     * Empty, so the back key does nothing while this screen is up.
     */
    @Override
    public void onBackPressed() {
    }

    private void startGame() {
        // When called from the handler this is already on the UI thread, so runOnUiThread executes
        // the block immediately. Finishing afterwards removes the loading screen from the back
        // stack.
        this.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                //需要切换的activity
                intent.setClass(LoadingActivity.this, AppActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void zipFile() {
        new Thread(new Runnable() {
            public void run() {
                //将obb里面的res文件解压
                boolean unzipped = false;
                try {

                    String fileDir = Utils.getInstance().getObbFilepath(LoadingActivity.this);
                    PlatformLog.i(fileDir);
                    String outDir = "data/data/" + "com.queen.xixyr" + "/files/obb/res";
                    File outPath = new File(outDir);
                    // Removing previous output first keeps files from an earlier extraction from
                    // mixing with the new ones. A false result is only logged, and extraction goes
                    // ahead.
                    if (Utils.delFile(outPath)) {
                        PlatformLog.i("删除成功");
                    } else {
                        PlatformLog.i("没有需要清理的文件");
                    }
                    unzipped = Utils.unzipFile(fileDir, outDir, handler);
                } catch (Exception e) {
                    PlatformLog.e(e.getMessage());
                }
                // On success nothing is done here; the handler's 10002 case launches the game. A
                // failure, returned or thrown, shows the dialog.
                if (unzipped) {

                } else {
                    PlatformLog.i("解压obb失败");
                    LoadingActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                            AlertDialog alertDialog = new AlertDialog.Builder(LoadingActivity.this)
                                    .setTitle("Tip:")
                                    .setMessage("Extraction failed. Please restart the game!")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            dialogInterface.dismiss();
                                            // OK only dismisses the dialog and finishes this
                                            // activity. Because FirstCreat is already false, a new
                                            // LoadingActivity in the same process would finish at
                                            // once rather than retry.
                                            finish();
                                        }
                                    })
                                    .create();
                            alertDialog.show();

                        }
                    });
                }
            }
        }).start();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformLog.i("onActivityResult");
        // Restarts extraction only for request code 220114 answered with result code 430; every
        // other result is ignored.
        if (requestCode == 220114) {
            if (resultCode == 430) {
                PlatformLog.i("进入解压");
                zipFile();
            }
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();

    }

    public void finish() {
        super.finish();
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
