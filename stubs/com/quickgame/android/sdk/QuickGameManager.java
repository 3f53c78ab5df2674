/*
 * Stand-in for the sign-in and billing SDK, which is not served: it signs no one in and takes no
 * money. Each call logs what it received; login, pay and the getters answer only what a test's
 * own call to answer() set, else cancelled (state 2), unpaid and null; init succeeds; bindUser
 * answers the bind callback, and getUserBindInfo gives the last bind.
 */
package com.quickgame.android.sdk;

import android.app.Activity;
import android.util.Log;

import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserBindInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.util.HashMap;
import java.util.Map;

public class QuickGameManager {

    private static final String TAG = "QuickGameManager";
    private static final QuickGameManager INSTANCE = new QuickGameManager();

    private final Map<String, Object> answers = new HashMap<>();
    private SDKCallback sdkCallback;
    private QGUserBindCallback bindCallback;
    private QGUserBindInfo bindInfo;
    private int orders;

    public static QuickGameManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets what a call answers: "init" (false: failed), "login" (a QGUserData), "loginState",
     * "pay" (true: paid), or a getter's name. Only a test's own call sets it.
     */
    public void answer(String call, Object value) {
        answers.put(call, value);
    }

    public void init(Activity activity, String productCode, SDKCallback callback) {
        Log.i(TAG, "init " + productCode);
        sdkCallback = callback;
        callback.onInitFinished(!Boolean.FALSE.equals(answers.get("init")));
    }

    public void login(Activity activity) {
        Log.i(TAG, "login");
        Integer state = (Integer) answers.get("loginState");
        // The callback runs before login returns, with no sign-in screen, where the real SDK
        // answers only once its own sign-in flow ends.
        sdkCallback.onLoginFinished((QGUserData) answers.get("login"), new QGUserHolder(state == null ? 2 : state));
    }

    public void freeLogin(Activity activity) {
        Log.i(TAG, "freeLogin");
        login(activity);
    }

    public void logout(Activity activity) {
        Log.i(TAG, "logout");
        sdkCallback.onLogout();
    }

    public void pay(Activity activity, QGOrderInfo order, QGRoleInfo role, QGPaymentCallback callback) {
        Log.i(TAG, "pay " + order.getProductOrderId() + " " + role);
        // Order ids are only counted up here (order1, order2 and so on), and onPayCancel is never
        // called, so a cancelled payment can't be replayed with this stub.
        String orderId = "order" + (++orders);
        if (Boolean.TRUE.equals(answers.get("pay"))) {
            callback.onPaySuccess(order.getProductOrderId(), orderId, role.getRoleId(), order.getExtrasParams());
        } else {
            callback.onPayFailed(order.getProductOrderId(), orderId, "unpaid");
        }
    }

    public void updateRoleInfo(boolean isCreate, QGRoleInfo role) {
        Log.i(TAG, "updateRoleInfo " + isCreate + " " + role);
    }

    public void submitRoleInfo(String uid, QGRoleInfo role) {
        Log.i(TAG, "submitRoleInfo " + uid + " " + role);
    }

    /**
     * Nothing is shown, so onexitUserCenter on the bind callback never fires from this stub.
     */
    public void enterUserCenter(Activity activity) {
        Log.i(TAG, "enterUserCenter");
    }

    public void appsFlyerEvent(String eventType, Map<String, Object> eventMap) {
        Log.i(TAG, "appsFlyerEvent " + eventType + " " + eventMap);
    }

    public void setUserBindCallback(QGUserBindCallback callback) {
        bindCallback = callback;
    }

    public void bindUser(String link) {
        Log.i(TAG, "bindUser " + link);
        // Any link other than facebook records no binding, and the changed callback always gets a
        // null role id.
        bindInfo = new QGUserBindInfo("facebook".equals(link));
        bindCallback.onBindInfoChanged(null, bindInfo);
    }

    public QGUserBindInfo getUserBindInfo() {
        return bindInfo;
    }

    public void setShowFloatDialog(boolean show) {
        Log.i(TAG, "setShowFloatDialog " + show);
    }

    public void showFloatView(Activity activity) {
        Log.i(TAG, "showFloatView");
    }

    public void closeFloatView(Activity activity) {
        Log.i(TAG, "closeFloatView");
    }

    public void callFacebookShare(Activity activity, String serverId, String roleId) {
        Log.i(TAG, "callFacebookShare " + serverId + " " + roleId);
    }

    public String getDeviceId(Activity activity) {
        return (String) answers.get("getDeviceId");
    }

    public String getCountryInfo() {
        return (String) answers.get("getCountryInfo");
    }

    public String getFbUserName() {
        return (String) answers.get("getFbUserName");
    }

    public String getFbUserGender() {
        return (String) answers.get("getFbUserGender");
    }

    public String getFbUserPic() {
        return (String) answers.get("getFbUserPic");
    }

    public interface SDKCallback {
        void onInitFinished(boolean success);

        void onLoginFinished(QGUserData userData, QGUserHolder holder);

        void onLogout();

        void onGooglePlaySub(String productId, String firstOrderId, boolean autoRenewing, boolean isPurchased);
    }

    public interface QGPaymentCallback {
        void onPaySuccess(String bill, String orderId, String roleId, String exparams);

        void onPayFailed(String bill, String orderId, String msg);

        void onPayCancel(String bill, String orderId, String msg);
    }

    public interface QGUserBindCallback {
        void onexitUserCenter();

        void onBindInfoChanged(String gameRoleId, QGUserBindInfo bindInfo);
    }
}
