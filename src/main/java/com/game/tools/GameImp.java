/*
 * Bridges a Cocos2d-x game to the QuickGame SDK: the game calls these methods, and SDK results
 * come back to the game as a result code plus a JSON body through Utils.callBackResult and the
 * shared OnResultCallback. The constructor must run first, since every method reads the activity,
 * callback, GameInfo and SDK manager it stores. gamedreamerStart registers the init, login and
 * logout listeners, so it has to precede login for results to arrive. Most SDK calls are posted to
 * the activity's UI thread, while getters such as getDeviceId or getUserBindInfo run on the
 * caller's thread and return at once. The class also checks the resource manifest version and
 * downsamples screenshots.
 */
package com.game.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.game.interfaces.OnResultCallback;
import com.game.network.NetCenter;
import com.game.other.ResultCode;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserBindInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class GameImp {

	/**
	 * These four fields are static, so every GameImp instance shares them and the most recently
	 * constructed instance replaces them for all.
	 */
	private static Activity mainActivity = null;
	private static GameInfo gameInfo = null;
	private static OnResultCallback callback = null; //接口调用实体
	private static final String product_code = "YOUR_PRODUCT_CODE";
	private static QuickGameManager sdkInstance = null;	//sdk 管理类
	/**
	 * Set false when a login starts and true once any login result arrives, whatever its outcome;
	 * the login-wait timer reads it to decide whether to report or stop.
	 */
	private boolean isLoginFinished = false;
	private boolean isDebugMode = false;
	
	/**
	 * Stores the shared state and has GameInfo record the device id from the activity right away,
	 * so getDeviceID has a fallback before the SDK is initialized.
	 */
	public GameImp(Activity activity, GameInfo gameInfoData, QuickGameManager instance,OnResultCallback result){
		mainActivity = activity;
		callback = result;
		gameInfo = gameInfoData;
		gameInfo.setDeviceId(mainActivity); //初始化设备ID
		sdkInstance = instance;
	}


	/**
	 * Prefers the SDK's device id; if that is null or empty it falls back to the id GameInfo
	 * captured in the constructor.
	 */
	public String getDeviceID(){
		String deviceId = getDeviceId(mainActivity);
		if (null == deviceId || deviceId.isEmpty()) {
			deviceId = gameInfo.getDeviceId();
		}
		return deviceId;
	}
	
	/*
	 * 版本更新
	 */
	public void checkVersion(){
		// 本地路径
		  String outVersionFilePath = mainActivity.getFilesDir().getPath() + "/bundle/project.manifest";
		  
		  // The packaged manifest is read from an assets cache path, and the working manifest from
		  // the app files directory under bundle.
		  String inVersionFilePath = AppUtils.getAssetsCacheFile(mainActivity , "res/project.manifest");
		  
		  // 取底包本次 中version
		  int inVersion  = AppUtils.getPackageFileVersion(inVersionFilePath);
		  
		  PlatformLog.i("CheckVersion inVersion" + inVersion);
		  
		  // 取工作路径底包version 
		  int outVersion  = AppUtils.getPackageFileVersion(outVersionFilePath);
		  PlatformLog.i("CheckVersion outVersion:" + outVersion);
		  
		  // Only a strictly older working copy triggers a reset: with working version 3 and
		  // packaged version 5 the bundle directory is deleted and the packaged manifest copied
		  // over, while equal versions leave the working copy alone.
		  if(outVersion < inVersion){
				// 删除 工作目录bundle 
				File file = new File(mainActivity.getFilesDir().getPath() + "/bundle");
				// delFile returning false is only logged, and the copy below still runs.
				if (Utils.delFile(file)){
					PlatformLog.i("删除成功");
				} else {
					PlatformLog.i("文件不存在");
				}
			  	
				// copy assets bundle到工作目录
				Utils.getInstance().copyFile(inVersionFilePath,outVersionFilePath);
		  }
	}
	
	/**
	 * 初始化 
	 */
	public void gamedreamerStart() {
		// 关闭进度条
		AppActivity.sClientOK = true;
		// The client is flagged ready and the loading dialog closed before SDK init starts, so
		// they happen even if init later fails.
		AppActivity.CloseDialog();
		
		PlatformLog.i("gamedreamerStart 初始化");
		// This one listener handles init, login, logout and subscription events for the whole
		// session, so later calls such as gamedreamerLogin depend on it being registered here.
		sdkInstance.init(mainActivity, product_code, new QuickGameManager.SDKCallback() {
			@Override
			public void onInitFinished(boolean success) {
				PlatformLog.d("初始化完成");
				
				// Success and failure both send the app's version name, under the code
				// INIT_SUCCESS or INIT_FAILED; the floating button is shown only on success.
				if (success) {
					PlatformLog.d("初始化成功");
					JSONObject body = new JSONObject();
					try {
						String versionName = AppUtils.getVersionName(mainActivity);
						body.put("versionName", versionName);
						Utils.getInstance().callBackResult(ResultCode.INIT_SUCCESS, body, callback);
						sdkInstance.showFloatView(mainActivity); // 显示 悬浮球
					} catch (Exception e) {
						PlatformLog.e(e);
					}
				} else {
					PlatformLog.d("初始化失败");
					
					JSONObject body = new JSONObject();
					try {
						String versionName = AppUtils.getVersionName(mainActivity);
						body.put("versionName", versionName);
						Utils.getInstance().callBackResult(ResultCode.INIT_FAILED, body, callback);
					} catch (Exception e) {
						PlatformLog.e(e);
					}
				}
			}

			@Override
			public void onLoginFinished(QGUserData userData, QGUserHolder holder) {

				PlatformLog.d("登录完成");
				
				// Set before the state code is checked, so a cancel or failure also stops the
				// login-wait timer.
				isLoginFinished = true;
				
				NetCenter.getInstance().sendLogEventToServer("ntvSdkLoginFinished",mainActivity);
				
				// 1: 登录成功, 2: 登录取消
				if (holder.getStateCode() == 1) {
					PlatformLog.d("登录成功");
					
					try {
						String uid = userData.getUid();
						String displayUid = userData.getdisplayUid();
						String token = userData.getToken();
						boolean isGuest = userData.isGuest();
						JSONObject body = new JSONObject();
						body.put("uid", uid);
						body.put("displayuid",displayUid);
						body.put("token", token);
						body.put("logintype",userData.getOpenType());
						body.put("isGuest",isGuest);
						Utils.getInstance().callBackResult(ResultCode.LOGIN_SUCCESS, body, callback);
						
						NetCenter.getInstance().sendLogEventToServer("ntvSdkLoginSuccess",mainActivity);
					} catch (Exception e) {
						PlatformLog.e(e);
						NetCenter.getInstance().sendLogEventToServer("ntvSdkLoginThrowError",mainActivity);
					}
				} else if (holder.getStateCode() == 2) {
					PlatformLog.d("登录取消");
					
					JSONObject body = new JSONObject();
					Utils.getInstance().callBackResult(ResultCode.LOGIN_FAILED, body, callback);
					
					NetCenter.getInstance().sendLogEventToServer("ntvSdkLoginCancel",mainActivity);
				}else {
					PlatformLog.d("登录失败");
					
					JSONObject body = new JSONObject();
					Utils.getInstance().callBackResult(ResultCode.LOGIN_FAILED, body, callback);
					
					NetCenter.getInstance().sendLogEventToServer("ntvSdkLoginFailed",mainActivity);
				}
			}
			
			@Override
			public void onLogout() {
				PlatformLog.d("登出");
				
				JSONObject body = new JSONObject();
				Utils.getInstance().callBackResult(ResultCode.LOGOUT, body, callback);
			}

			@Override
			public void	onGooglePlaySub(String productId, String firstOrderId, boolean autoRenewing, boolean isPurchased){
				PlatformLog.d("MainActivity","商品id="+productId+"&&首次订阅Order="+firstOrderId+"&&是否订阅="+autoRenewing+"&&是否确认"+isPurchased);
			}
		});
	}
	
	/**
	 * 登录
	 */
	public void gamedreamerLogin() {
		// Reset before the timer is scheduled, so a result from an earlier login cannot stop this
		// new timer early.
		isLoginFinished = false;
		
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				sdkInstance.login(mainActivity);
			}
		});
		
		// Each login call creates its own timer; it ends only on the first tick after the flag
		// turns true, so it can send one more wait event after login finishes.
		final Timer timer = new Timer();
		
		// 每 20 秒上报一次登录等待, 登录完成后停止
		timer.schedule(new TimerTask() {
			// Counts elapsed seconds so the event name carries the wait time: the first tick, 20
			// seconds in, sends ntvSdkLoginWait20, the next ntvSdkLoginWait40, and so on.
			private int count = 0;
			@Override
			public void run() {
				if (!isLoginFinished) {
					count += 20;
					NetCenter.getInstance().sendLogEventToServer("ntvSdkLoginWait"+count,mainActivity);
				}else{
					timer.cancel();
				}
			}
		}, 20 * 1000, 20 * 1000);
	}
	
	/**
	 * 注销
	 */
	public void loginOut() {
		PlatformLog.i("登出");
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				sdkInstance.logout(mainActivity);
			}
		});
	}
	
	/**
	 * 检测服务
	 */
	public void gamedreamerCheckServer(String clientCheckData) {
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * 创建角色 和升级角色
	 */
	public void updateRoleInfo(final boolean isCreate, String uid, final String roleId,
			final String roleName, final String roleLevel,
			final String serverName, final String vipLv) {
		// isCreate is passed straight to the SDK to tell role creation apart from a role update;
		// uid is not used here.
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				QGRoleInfo roleInfo = new QGRoleInfo();
				roleInfo.setRoleId(roleId);
				roleInfo.setRoleName(roleName);
				roleInfo.setRoleLevel(roleLevel);
				roleInfo.setServerName(serverName);
				roleInfo.setVipLevel(vipLv);
				
				sdkInstance.updateRoleInfo(isCreate, roleInfo);
			}
		});
	}
	
	/**
	 * 角色提交
	 */
	public void submitRoleInfo(final String uid, final String roleId,
			final String roleName, final String roleLevel,
			final String serverName, final String vipLv) {
		// Same role fields as updateRoleInfo, but sent with the given uid through submitRoleInfo.
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				QGRoleInfo roleInfo = new QGRoleInfo();
				roleInfo.setRoleId(roleId);
				roleInfo.setRoleName(roleName);
				roleInfo.setRoleLevel(roleLevel);
				roleInfo.setServerName(serverName);
				roleInfo.setVipLevel(vipLv);
				
				sdkInstance.submitRoleInfo(uid, roleInfo);
			}
		});
	}
	
	/**
	 * 用户中心
	 */
	public void gamedreamerMemberCenter() {
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				sdkInstance.enterUserCenter(mainActivity);
			}
		});
	}
	
	/**
	 * 联系客服
	 */
	public void gameClientServer() {
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}
	
	
	

	/**
	 * 支付
	 */
	
	public void pay(final String jsonstr) {
		// Parsing runs on the UI thread inside one try, so a missing key or bad amount is only
		// logged and the game gets no pay callback at all.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				try {
					JSONObject payInfo = new JSONObject(jsonstr);
					PlatformLog.d(">>>pay str:",payInfo.toString());
					// getString throws if a key is absent, so the payload must hold all eleven
					// keys, even ones the game leaves empty.
					String goodsName = payInfo.getString("goodsName");
					String bill = payInfo.getString("bill");
					String exparams = payInfo.getString("exparams");
					String goodsId = payInfo.getString("goodsId");
					String amount = payInfo.getString("amount");
					String callbackUrl = payInfo.getString("callbackUrl");
					
					String roleid = payInfo.getString("roleid");
					String rolename = payInfo.getString("rolename");
					String rolelevel = payInfo.getString("rolelevel");
					String servername = payInfo.getString("servername");
					String viplv = payInfo.getString("viplv");
					
					QGOrderInfo qgOrderInfo = new QGOrderInfo();
					qgOrderInfo.setOrderSubject(goodsName);// 商品名称
					qgOrderInfo.setProductOrderId(bill); // 游戏订单号
					qgOrderInfo.setExtrasParams(exparams); // 透传参数
					qgOrderInfo.setGoodsId(goodsId); // 游戏商品id
					// The amount arrives as text and is parsed as a float; for example "4.99"
					// becomes 4.99f, and non-numeric text throws.
					qgOrderInfo.setAmount(Float.valueOf(amount)); // 金额
					qgOrderInfo.setCallbackURL(callbackUrl); // 回调地址
					// The suggested currency is always USD, whatever the payload holds.
					qgOrderInfo.setSuggestCurrency("USD");
					
					QGRoleInfo qgRoleInfo = new QGRoleInfo();
					qgRoleInfo.setRoleId(roleid);
					qgRoleInfo.setRoleName(rolename);
					qgRoleInfo.setRoleLevel(rolelevel);
					qgRoleInfo.setServerName(servername);
					qgRoleInfo.setVipLevel(viplv);


					PlatformLog.d(">>>pay :",bill+"goodsName=="+goodsName+"exparams=="+exparams+"goodsId=="+goodsId+"Amount=="+Float.valueOf(amount)+"CallbackURL=="+callbackUrl);
					// The SDK calls back with its own bill, orderId and exparams, which are
					// forwarded to the game as received rather than taken from the payload.
					sdkInstance.pay(mainActivity, qgOrderInfo, qgRoleInfo, new QuickGameManager.QGPaymentCallback() {
						@Override
						public void onPaySuccess(String bill, String orderId, String roleid, String exparams) {
							PlatformLog.d(">>>pay success:",bill+"=="+orderId+"=="+roleid+"=="+exparams);
							try {
								
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("bill", bill);
								jsonObject.put("orderId", orderId);
								jsonObject.put("exparams", exparams);
								Utils.getInstance().callBackResult(ResultCode.PAY_SUCCESS, jsonObject, callback);
							} catch (Exception e) {
								PlatformLog.e(e);
							}
						}

						@Override
						public void onPayFailed(String bill, String orderId, String msg) {
							PlatformLog.d(">>>pay failed:",bill+"=="+orderId+"=="+msg);
							try {
								
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("bill", bill);
								jsonObject.put("orderId", orderId);
								jsonObject.put("msg", msg);
								Utils.getInstance().callBackResult(ResultCode.PAY_FAILED, jsonObject, callback);
							} catch (Exception e) {
								PlatformLog.e(e);
							}
						}

						@Override
						public void onPayCancel(String bill, String orderId, String msg) {
							// A cancel is reported with PAY_FAILED, the same code as a failure, so
							// the game can tell them apart only by msg.
							PlatformLog.d(">>>pay cancel:",bill+"=="+orderId+"=="+msg);
							try {
								
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("bill", bill);
								jsonObject.put("orderId", orderId);
								jsonObject.put("msg", msg);
								Utils.getInstance().callBackResult(ResultCode.PAY_FAILED, jsonObject, callback);
							} catch (Exception e) {
								PlatformLog.e(e);
							}
						}
					});
				} catch (Exception e) {
					PlatformLog.e(e);
				}
			}
		});
	}
	
	/**
	 * 单机的支付接口
	 */
	
	public void gamedreamerSinglePay(final String payInfo) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * 打点 接口
	 */
	public void gamedreamerEvent(final String eventType,final HashMap<String, Object> eventMap) {
		PlatformLog.i(">>>gameDreamerEvent: eventType : " + eventType);
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlatformLog.i(">>>gameDreamerEvent: map : " + eventMap);
				sdkInstance.appsFlyerEvent(eventType, eventMap);
				PlatformLog.i(">>>gameDreamerEvent done");
			}
		});
	}
	
	/**
	 * 绑定 接口
	 */
	public void bindUser(String link){
		// The bind listener is registered before bindUser is called so the bind change is
		// observed; it only logs, and the game gets no result code from it.
		QuickGameManager.getInstance().setUserBindCallback(new QuickGameManager.QGUserBindCallback() {
			
			@Override
			public void onexitUserCenter() {
				PlatformLog.d("mainActivity","退出用户中心");
			}
			
			@Override
			public void onBindInfoChanged(String gameRoleId, QGUserBindInfo bindInfo) {
				if(bindInfo.isBindFacebook()){
					PlatformLog.d("mainActivity","绑定facebook");
				}else{
					PlatformLog.d("mainActivity","解绑facebook");
				}
			}
		});
		QuickGameManager.getInstance().bindUser(link);
	}
	
	/**
	 * 浮层 接口
	 */
	public void setShowFloatDialog(final boolean showDialog){
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				sdkInstance.setShowFloatDialog(showDialog);
			}
		});
	}
	
	/**
	 * 绑定状态 接口
	 */
	public QGUserBindInfo getUserBindInfo(){
		// Called on the caller's thread without a UI-thread hop, returning whatever the SDK holds
		// at that moment.
		return sdkInstance.getUserBindInfo();
	}
	
	/**
	 * 显示 悬浮按钮
	 */
	public void showFloatView(final Activity activity){
		// The call is posted through mainActivity's UI thread but acts on the activity passed in,
		// which may be a different one.
		mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sdkInstance.showFloatView(activity);
			}
		});
	}

	public void closeFloatView(final Activity activity){
		mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sdkInstance.closeFloatView(activity);
			}
		});
	}
	
	public void freeLogin(final Activity activity){
		mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sdkInstance.freeLogin(activity);
			}
		});
	}
	
	public void gamedreamerStartGameForEventRecorded() {
	}
	
	//直接调用
	public String getDeviceId(Activity activity){
		// getDeviceID wraps this call and adds the GameInfo fallback.
		return sdkInstance.getDeviceId(activity);
	}
	
	//直接调用
	public String getCountryInfo(){
		return sdkInstance.getCountryInfo();
	}
	
  	//FB显示用户名
	public String getFbUserName(){
		return sdkInstance.getFbUserName();
	}
	
	//FB显示用户性别
	public String getFbUserGender(){
		return sdkInstance.getFbUserGender();
	}
	
	//FB显示用户图片
	public String getFbUserPic(){
		return sdkInstance.getFbUserPic();
	}
	
	//FB分享链接
	public void ShareLink(final String serverId, final String roleId) {
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				sdkInstance.callFacebookShare(mainActivity, serverId, roleId);
			}
		});
	}
	
	//FB分享图片
	public void ShareImg(final String screenshotPath) {
		
		//进行图片压缩处理
		getSmallBitmap(screenshotPath, 640, 1280);
		
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override	
			public void run() {
			}
		});
		
	}
	
	//Line分享图片
	public void LineShare(final String screenshotPath) {
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
	}
	
	//返回键
	public void onBackPressed(){
		PlatformLog.i(">>>点击返回键");
		JSONObject body = new JSONObject();
		// Back presses are not handled here; the game receives BACK_GAME_DIALOG with an empty body
		// and decides what to show.
		Utils.getInstance().callBackResult(ResultCode.BACK_GAME_DIALOG, body, callback);
	}
	
	/**
	 * Decodes in two passes: the first only fills in outWidth and outHeight so a sample size can
	 * be chosen, and the second decodes the pixels at that reduced size. RGB_565 stores two bytes
	 * per pixel and no alpha, halving memory compared with ARGB_8888.
	 */
	public static Bitmap getSmallBitmap(String filePath , int reqWidth , int reqHeight){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; //只解码出outWidth,outHeight
		BitmapFactory.decodeFile(filePath, options);
		
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight); //调用下面定义的方法计算inSampleSize值
		
		// 使用计算的到的inSampleSize值再次解码图片
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		
		return BitmapFactory.decodeFile(filePath, options);
		
	}
	
	/**
	 * Leaves the size at 1 unless the image exceeds the target in either dimension, then takes the
	 * larger of the two rounded ratios. For a 1920x2560 image against 640x1280: 1920/640 rounds to
	 * 3 and 2560/1280 to 2, giving 3. For 800x600: 800/640 rounds to 1 and 600/1280 to 0, giving
	 * 1, so no reduction. Rounding means the result can leave a dimension above the target, e.g.
	 * 1.4 times as large rounds to 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth , int reqHeight){
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		
		if(width > reqWidth  || height > reqHeight){
			float widthF = width * 1.0f;
			float heightF = height * 1.0f;
			
			//根据第一个比例值应用
			
			inSampleSize = Math.max(Math.round(widthF / reqWidth), Math.round(heightF / reqHeight));
		}
		return inSampleSize;
	}


	public void AppStoreScore() { 
	}
	
	
}
