/*
 * Robolectric tests start AppActivity and call GameImp as the game's scripts would, with the
 * sign-in and billing SDK replaced by a singleton stub whose answers each test sets through
 * answer(). Each test checks one of two things: the newest entry of Phone.gameResults, a JSON
 * object with an int code and a data object, or message text that ShadowLog captured under a tag.
 * setUp gives each test a new Phone process, a fixed ANDROID_ID and a resumed activity before
 * fetching GameImp. tearDown resets every stub answer, because the stub outlives each test.
 */
package com.game.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import com.game.Phone;
import com.game.cocos2d.PlatformGame;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGUserData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The game activity, and the calls that the game's scripts make on PlatformGame's GameImp; what
 * the game receives is what AppActivity hands to the engine's evalString.
 */
@RunWith(RobolectricTestRunner.class)
public class GameImpTest {

    /**
     * Every key the stub's answer() reads. tearDown puts null under each, which the stub treats as
     * unset: init succeeds, login ends cancelled, pay fails and the getters return null.
     */
    private static final String[] ANSWERS = {"init", "login", "loginState", "pay", "getDeviceId",
            "getCountryInfo", "getFbUserName", "getFbUserGender", "getFbUserPic"};
    /**
     * The stub's one instance, so an answer set here holds for every later call until tearDown
     * clears it.
     */
    private final QuickGameManager sdk = QuickGameManager.getInstance();
    private AppActivity activity;
    private GameImp game;

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        // A fixed ANDROID_ID gives getDeviceID a known fallback, "android-id", for when the stub
        // has no device id to give.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-id");
        // setup() takes the activity through create, start and resume, so the loading dialog and
        // the bundle check have already run when a test begins.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        game = PlatformGame.getInstance().game();
    }

    @After
    public void tearDown() {
        for (String call : ANSWERS) {
            sdk.answer(call, null);
        }
    }

    /**
     * Asserts the newest result's code and returns its data. With no results, get(-1) throws
     * IndexOutOfBoundsException, and a result without data makes getJSONObject throw, so either
     * fails the test. Callers check length() == 0 to assert empty data.
     */
    private static JSONObject lastResult(int code) throws Exception {
        List<JSONObject> results = Phone.gameResults();
        JSONObject last = results.get(results.size() - 1);
        assertEquals(code, last.getInt("code"));
        return last.getJSONObject("data");
    }

    private static List<String> logs(String tag) {
        List<String> received = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            received.add(item.msg);
        }
        return received;
    }

    private static boolean reported(String eventName) {
        for (String msg : logs("PlatformLog")) {
            // Needs a "Param is " line holding the exact pair with no space after the colon. The
            // closing quote means reported("ntvSdkLogin") would not match a "ntvSdkLoginSuccess"
            // event.
            if (msg.startsWith("Param is ") && msg.contains("\"eventName\":\"" + eventName + "\"")) {
                return true;
            }
        }
        return false;
    }

    /** Loading dialog, version check, GameImp with the device id; back reaches the game. */
    @Test
    public void appActivityStartsTheGameAndPassesBackOn() throws Exception {
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertTrue(new File(activity.getFilesDir(), "bundle/project.manifest").exists());
        // No device id was answered, so the stub gives null and getDeviceID falls back to the
        // ANDROID_ID from setUp.
        assertEquals("android-id", game.getDeviceID());

        // Before gamedreamerStart, back gives the game nothing; after it, back yields code 502
        // with empty data.
        activity.onBackPressed();
        assertTrue(Phone.gameResults().isEmpty());
        game.gamedreamerStart();
        activity.onBackPressed();
        assertEquals(0, lastResult(502).length());
    }

    /** A newer packaged manifest replaces the working bundle; an equal or newer one stays. */
    @Test
    public void checkVersionReplacesAnOlderBundleOnly() throws Exception {
        File bundle = new File(activity.getFilesDir(), "bundle");
        File manifest = new File(bundle, "project.manifest");
        File script = new File(bundle, "src/main.js");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), "old".getBytes());
        // The string version "0" is older than the packaged manifest, which the next assert shows
        // as version "1". So the check removes the old script and writes that manifest, trailing
        // newline included.
        Files.write(manifest.toPath(), "{\"version\": \"0\"}".getBytes());
        game.checkVersion();
        assertFalse(script.exists());
        assertEquals("{\"version\": \"1\"}\n", new String(Files.readAllBytes(manifest.toPath())));

        // Numeric versions equal to the packaged one (1) or newer (2) leave both the script and
        // the manifest text untouched.
        for (String version : new String[]{"{\"version\": 1}", "{\"version\": 2}"}) {
            script.getParentFile().mkdirs();
            Files.write(manifest.toPath(), version.getBytes());
            Files.write(script.toPath(), "old".getBytes());
            game.checkVersion();
            assertTrue(script.exists());
            assertEquals(version, new String(Files.readAllBytes(manifest.toPath())));
        }
    }

    /** Start closes the loading dialog, inits the SDK, and tells the game how that went. */
    @Test
    public void startInitsTheSdkAndTellsTheGame() throws Exception {
        game.gamedreamerStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppActivity.sClientOK);
        // Code 400 means init succeeded, and its data carries versionName "1.0". The float view is
        // shown only on success, as the second half proves.
        assertEquals("1.0", lastResult(400).getString("versionName"));
        assertTrue(logs("QuickGameManager").contains("showFloatView"));

        // Clears earlier lines, so the showFloatView logged by the first start cannot satisfy the
        // check below.
        ShadowLog.clear();
        sdk.answer("init", false);
        game.gamedreamerStart();
        assertEquals("1.0", lastResult(401).getString("versionName"));
        assertFalse(logs("QuickGameManager").contains("showFloatView"));
    }

    /** The user on success; LOGIN_FAILED on cancel or failure; each outcome reported. */
    @Test
    public void loginGivesTheUserOrFailure() throws Exception {
        // Start comes first because the stub stores its SDK callback only in init; a login without
        // it would reach a null callback.
        game.gamedreamerStart();
        // State 1 means signed in. The result maps uid, getdisplayUid to displayuid, token,
        // getOpenType to logintype, and isGuest.
        sdk.answer("login", new QGUserData("u1", "D1", "t1", "google", true));
        sdk.answer("loginState", 1);
        game.gamedreamerLogin();
        JSONObject user = lastResult(300);
        assertEquals("u1", user.getString("uid"));
        assertEquals("D1", user.getString("displayuid"));
        assertEquals("t1", user.getString("token"));
        assertEquals("google", user.getString("logintype"));
        assertTrue(user.getBoolean("isGuest"));
        assertTrue(reported("ntvSdkLoginFinished") && reported("ntvSdkLoginSuccess"));

        // The user answer stays set, yet a null state makes the stub use 2, cancelled. The state
        // alone decides, giving 301 with empty data.
        sdk.answer("loginState", null);
        game.gamedreamerLogin();
        assertEquals(0, lastResult(301).length());
        assertTrue(reported("ntvSdkLoginCancel"));

        // Any other state, here 3, counts as failed: the same empty 301, but with a different
        // reported event.
        sdk.answer("loginState", 3);
        game.gamedreamerLogin();
        assertEquals(0, lastResult(301).length());
        assertTrue(reported("ntvSdkLoginFailed"));
    }

    @Test
    public void loginOutTellsTheGame() throws Exception {
        // Start registers the SDK callback that the stub's logout calls; logout alone would hit
        // null.
        game.gamedreamerStart();
        game.loginOut();
        assertEquals(0, lastResult(200).length());
    }

    @Test
    public void roleInfoReachesTheSdk() {
        // The role fields reach QGRoleInfo in call order, which the stub's toString shows as
        // role{id, name, level, server, vip}.
        game.updateRoleInfo(true, "u1", "r1", "Hero", "10", "s1", "3");
        game.submitRoleInfo("u1", "r1", "Hero", "10", "s1", "3");
        List<String> received = logs("QuickGameManager");
        assertTrue(received.contains("updateRoleInfo true role{r1, Hero, 10, s1, 3}"));
        assertTrue(received.contains("submitRoleInfo u1 role{r1, Hero, 10, s1, 3}"));
    }

    /** Unpaid and paid orders; an order without a key gets no answer at all. */
    @Test
    public void payAnswersFailureSuccessOrNothing() throws Exception {
        JSONObject order = new JSONObject().put("goodsName", "Gems").put("bill", "b1").put("exparams", "x1")
                .put("goodsId", "g1").put("amount", "0.99").put("callbackUrl", "http://127.0.0.1/cb")
                .put("roleid", "r1").put("rolename", "Hero").put("rolelevel", "10")
                .put("servername", "s1").put("viplv", "3");
        // With no pay answer the stub calls onPayFailed. Code 101 carries the bill as sent, the
        // stub's message "unpaid" and its order number.
        game.pay(order.toString());
        JSONObject failed = lastResult(101);
        assertEquals("b1", failed.getString("bill"));
        assertEquals("unpaid", failed.getString("msg"));
        assertNotNull(failed.getString("orderId"));

        // A true answer makes the stub call onPaySuccess, and the order's bill and exparams come
        // back in code 100's data.
        sdk.answer("pay", true);
        game.pay(order.toString());
        JSONObject paid = lastResult(100);
        assertEquals("b1", paid.getString("bill"));
        assertEquals("x1", paid.getString("exparams"));
        assertNotNull(paid.getString("orderId"));

        // Without amount the call ends before any answer, so the result count stays the same.
        order.remove("amount");
        int before = Phone.gameResults().size();
        game.pay(order.toString());
        assertEquals(before, Phone.gameResults().size());
    }

    @Test
    public void eventReachesTheSdk() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("level", 5);
        game.gamedreamerEvent("level_up", map);
        assertTrue(logs("QuickGameManager").contains("appsFlyerEvent level_up {level=5}"));
    }

    /** The bind answer reaches the callback that bindUser registered. */
    @Test
    public void bindUserAndBindInfo() {
        // No start is needed here: the stub answers through the bind callback, and it sets
        // isBindFacebook only for the link "facebook".
        game.bindUser("facebook");
        assertTrue(logs("mainActivity").contains("绑定facebook"));
        assertTrue(game.getUserBindInfo().isBindFacebook());
        // Any other link makes the stub report a binding without facebook, and the game then logs
        // the second message.
        game.bindUser("google");
        assertTrue(logs("mainActivity").contains("解绑facebook"));
    }

    @Test
    public void floatViewMemberCenterAndFreeLoginReachTheSdk() throws Exception {
        game.gamedreamerStart();
        game.showFloatView(activity);
        game.closeFloatView(activity);
        game.setShowFloatDialog(true);
        game.gamedreamerMemberCenter();
        game.freeLogin(activity);
        List<String> received = logs("QuickGameManager");
        for (String call : new String[]{"showFloatView", "closeFloatView", "setShowFloatDialog true",
                "enterUserCenter", "freeLogin"}) {
            assertTrue(call, received.contains(call));
        }
        // freeLogin runs the stub's login with no state answered, so it ends cancelled and leaves
        // code 301.
        lastResult(301);
    }

    /** The SDK's device id, else GameInfo's; the other getters give what the SDK gives. */
    @Test
    public void gettersGiveWhatTheSdkGives() {
        sdk.answer("getDeviceId", "sdk-id");
        assertEquals("sdk-id", game.getDeviceID());
        // An empty SDK id counts as absent too, so the fallback covers "" as well as null.
        sdk.answer("getDeviceId", "");
        assertEquals("android-id", game.getDeviceID());

        sdk.answer("getCountryInfo", "TW");
        sdk.answer("getFbUserName", "Ann");
        sdk.answer("getFbUserGender", "female");
        sdk.answer("getFbUserPic", "http://127.0.0.1/ann.png");
        assertEquals("TW", game.getCountryInfo());
        assertEquals("Ann", game.getFbUserName());
        assertEquals("female", game.getFbUserGender());
        assertEquals("http://127.0.0.1/ann.png", game.getFbUserPic());
    }

    /** The share reaches the SDK; a screenshot decodes down-sampled. */
    @Test
    public void shareLinkAndSmallBitmap() throws Exception {
        game.ShareLink("s1", "r1");
        assertTrue(logs("QuickGameManager").contains("callFacebookShare s1 r1"));

        File shot = new File(activity.getCacheDir(), "shot.png");
        // {width, height} shot, then decoded; the tall one's width fits, so its height sets the sample.
        int[][] cases = {{1280, 2560, 640, 1280}, {320, 2560, 160, 1280}};
        for (int[] c : cases) {
            try (FileOutputStream out = new FileOutputStream(shot)) {
                Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The request is 640×1280. A 1280×2560 shot is twice too big on both sides, giving
            // 640×1280. For 320×2560 only the height is too big, 2560 / 1280 = 2, giving 160×1280.
            // RGB_565 takes two bytes a pixel against ARGB_8888's four.
            Bitmap small = GameImp.getSmallBitmap(shot.getPath(), 640, 1280);
            assertEquals(c[2], small.getWidth());
            assertEquals(c[3], small.getHeight());
            assertEquals(Bitmap.Config.RGB_565, small.getConfig());
        }
    }
}
