/*
 * Sends analytics events to a report server over HTTP. All callers share one instance through
 * getInstance. sendLogEventToServer gathers device and app details into a JSON object. When the
 * Cache holds no "isFirstStart" entry, it passes that JSON text to the one-argument requestPost,
 * which picks the endpoint. That call hands on to the two-argument requestPost, which performs the
 * POST on a new thread. Results are only logged and never returned to the caller.
 */
package com.game.network;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import com.game.interfaces.RetrofitService;
import com.game.tools.AppUtils;
import com.game.tools.Cache;
import com.game.tools.GameInfo;
import com.game.tools.PlatformLog;
import com.game.tools.Utils;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetCenter {

   private static final long TIMEOUT = 30;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller sees
     * the same zone and flag values.
     */
    private static final NetCenter NET_CENTER = new NetCenter();
    private ProgressDialog dlg = null;

    private GameInfo gameInfo;
    private Application mApplication;
    private RetrofitService retrofitService;
    /**
     * The dialing code is held without the plus sign; getZone returns this default until setZone
     * replaces it.
     */
    private String zone = "86";  //+86

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public boolean isFirstStar = false;

    public static NetCenter getInstance() {
        return NET_CENTER;
    }


    /**
     * Returns at once: each call starts its own thread and opens and closes its own HTTP client,
     * so calls run in parallel with no ordering between them. The whole payload travels as one
     * form field named "data", URL-encoded as UTF-8, so params {"a":1} goes out as
     * data=%7B%22a%22%3A1%7D. The status code and body are logged but not checked, and any
     * exception is caught and logged on that thread.
     */
    public void requestPost(String url, String params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    // 1.创建HttpPost对象
                    HttpPost httpPost = new HttpPost(url);
                    //发送数据
                    List<NameValuePair> postData = new ArrayList<NameValuePair>();
                    postData.add(new BasicNameValuePair("data", params));
                    httpPost.setEntity(new UrlEncodedFormEntity(postData, "utf-8"));
                    //执行发送
                    HttpResponse httpRes = httpClient.execute(httpPost);
                    //获得返回的结果
                    PlatformLog.i("code : " + httpRes.getStatusLine().getStatusCode());
                    String result = EntityUtils.toString(httpRes.getEntity(), "utf-8");
                    PlatformLog.i(result);
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
            }
        }).start();
    }


    //统计上报
    public void requestPost(String params) {
        PlatformLog.i("call requestPost");
        // Event reports go to this fixed endpoint unless the "report.url" system property names
        // another.
        String url = System.getProperty("report.url", "http://203.0.113.10/api/report/event");
        requestPost(url, params);
    }

    //发送统计事件
    public void sendLogEventToServer(String eventName , Context context) {
        // The time is in whole seconds, as AppUtils.getSystemTime returns it.
        long time = AppUtils.getSystemTime();
        String model = AppUtils.getAppModel(); // 机型
        String systemVersion = AppUtils.getSystemVersion(); // 系统版本
        String deviceID = Utils.getDeviceID(context); // 设备ID
        String versionName = AppUtils.getVersionName(context); // 应用版本
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("time",time);   //long
            jsonObject.put("model",model);
            jsonObject.put("systemVersion",systemVersion);
            jsonObject.put("deviceId",deviceID);
            jsonObject.put("eventName",eventName);
            jsonObject.put("versionName",versionName);
            // The JSON is built and logged on every call but sent only while no "isFirstStart"
            // value is stored; any stored value, even an empty string, stops the report. This
            // method never stores that key itself.
            String isFirstStart = Cache.fetchString("isFirstStart");
            PlatformLog.i("Param is " + jsonObject.toString());
            if (isFirstStart == null){
                PlatformLog.i("isFirstStart is null");
                //首次启动 上报服务器
                requestPost(jsonObject.toString());
            }
        }catch (Exception e){
            PlatformLog.e(e);
        }
    }

    /**
     * Returns the constant 1 whatever the server or the clock holds.
     */
    public long serverDate() {
        return 1;
    }


    public void clearCache(Object tag, Runnable callback) {

    }

    public void cancelAllByTag(Object tag) {

    }

    public void cancelAllByLabel(Object label) {

    }


}
