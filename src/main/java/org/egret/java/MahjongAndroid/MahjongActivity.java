/*
 * Runs an Egret game engine inside a full-screen activity and connects the game's script side to
 * native services such as login, payment, sharing, location, voice, clipboard and device status.
 * On start, onCreate shows a loading dialog, asks UpdateService for the remote config, and
 * prepares location, Google sign-in and Google billing. The config result comes back as a sticky
 * EventBus event, and handleEvent then schedules enterGame. enterGame builds or reuses the static
 * Constants.gameEngine, installs the "sendToNative" dispatcher from setInterfaces and shows the
 * engine view. The game sends JSON messages keyed by "cmd"; native code answers through
 * callEgretInterface("sendToJs") with a {cmd, code, data} object. The isGameInited and
 * isGameStarted flags track whether the script has finished its init handshake and whether an
 * engine is running.
 */
package org.egret.java.MahjongAndroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.gamelaoyou.lyhnmj.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zab.lib.FWUtil;
import com.zqb.lib.WXUtil;
import com.zxinsight.MLink;
import com.zxinsight.MWConfiguration;
import com.zxinsight.MagicWindowSDK;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.egret.java.MahjongAndroid.googlepay.IabBroadcastReceiver;
import org.egret.java.MahjongAndroid.googlepay.IabHelper;
import org.egret.java.MahjongAndroid.googlepay.IabResult;
import org.egret.java.MahjongAndroid.googlepay.Inventory;
import org.egret.java.MahjongAndroid.googlepay.Purchase;
import org.egret.java.MahjongAndroid.location.LocationService;
import org.egret.java.MahjongAndroid.media.IVoiceAPI;
import org.egret.java.MahjongAndroid.media.VoiceChatApi;
import org.egret.java.MahjongAndroid.ui.BaseLoadingDialog;
import org.egret.java.MahjongAndroid.ui.LoadingAnimDialog;
import org.egret.java.MahjongAndroid.ui.LoadingDefaultDialog;
import org.egret.java.MahjongAndroid.ui.croper.Crop;
import org.egret.java.MahjongAndroid.update.UpdateService;
import org.egret.java.MahjongAndroid.update.events.ApkUpdateEvent;
import org.egret.java.MahjongAndroid.update.events.GetRemoteConfigFailEvent;
import org.egret.java.MahjongAndroid.update.events.GetRemoteConfigSuccessEvent;
import org.egret.java.MahjongAndroid.update.events.UpdateResultEvent;
import org.egret.java.MahjongAndroid.utils.Base64;
import org.egret.java.MahjongAndroid.utils.BitmapNetUtil;
import org.egret.java.MahjongAndroid.utils.ConfigUtil;
import org.egret.java.MahjongAndroid.utils.ResUtils;
import org.egret.java.MahjongAndroid.utils.SPUtil;
import org.egret.java.MahjongAndroid.utils.SystemUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MahjongActivity extends Activity implements
		IabBroadcastReceiver.IabBroadcastListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

	private static final String TAG = "MahjongActivity";

	/**
	 * Name of the subdirectory under the app's private files directory; onCreate turns it into the
	 * absolute path held in egretRoot.
	 */
	private static final String EGRET_ROOT = "egret";


	/**
	 * These four values feed getGameOptions. gameId, loaderUrl and updateUrl are overwritten by
	 * each UpdateResultEvent before enterGame reads them, so a restart picks up the latest config.
	 */
	private String egretRoot = "";
	private String loaderUrl;
	private String updateUrl;
	private String gameId = "local";

	/**
	 * Created in enterGame, so login, share and pay commands that use it only work after the
	 * engine has been entered at least once.
	 */
	private IWXAPI api;

	/**
	 * Assigned in enterGame; every record* command in the dispatcher dereferences it without a
	 * null check.
	 */
	private IVoiceAPI _voiceApi;

	private TelephonyManager manager;

	/**
	 * Doubles as the registration flag: registerReceiver returns early once this is non-null, so
	 * repeated enterGame calls register only one receiver.
	 */
	private BatteryChangeReceiver batteryReceiver;


	/**
	 * Read once in onCreate and reported to the game in the init reply.
	 */
	private String mVersionName;
	private int mVersionCode;

	private LocationService mLocationService;
	private LocationManager mLocationManager;
	private BDLocationListener mListener;

	/**
	 * Chooses between entering the game after the config-time gap (true) and waiting out the rest
	 * of the loading animation (false).
	 */
	private boolean isCanEnterGame = true;
	private boolean isGameStarted = false;
	/**
	 * When the config arrives before the animation ends, the wait is animContinueTime minus the
	 * time already elapsed. For example, an event at 500 ms after animStartTime waits 1800 - 500 =
	 * 1300 ms.
	 */
	private long animStartTime = 0L;
	private long animContinueTime = 1800L;
	private BaseLoadingDialog mLoadingDialog;
	/**
	 * Taken from the LOADING_TYPE manifest meta-data. 2 selects LoadingAnimDialog, and any other
	 * value, including the 0 returned for a missing key, selects LoadingDefaultDialog.
	 */
	private int mLoadingDialogType = 1;

	/**
	 * Main-thread handler for the delayed game entry and retry dialog; onDestroy removes
	 * everything still queued on it so no entry runs after destruction.
	 */
	private Handler mHandler;

	/**************************************Google内购**********************************************/
	// 广播接收器
	private IabBroadcastReceiver mIabBroadcastReceiver;
	/**
	 * Created in onCreate; the billing callbacks test it for null before continuing.
	 */
	private IabHelper mIabHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		// Window features must be requested before any content view is set, which is why this runs
		// before enterGame's setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SystemUtils.setContext(this.getApplicationContext());

		//魔窗 初始化
		MWConfiguration config=new MWConfiguration(this);
		config.setDebugModel(true)
				.setPageTrackWithFragment(true)
				.setSharePlatform(0);
		MagicWindowSDK.initSDK(config);


		// When the activity is opened by an intent carrying a data URI, that URI is handed to the
		// MagicWindow link router.
		if (getIntent().getData()!=null){
			MLink.getInstance(this).router(this, getIntent().getData());
		}


		// If the app has no meta-data bundle, metaData is null and the exception is caught,
		// leaving mLoadingDialogType at its default of 1.
		try {
			ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			mLoadingDialogType = info.metaData.getInt("LOADING_TYPE");
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}


		// mHandler and the loading dialog must exist before EventBus registration, because
		// registering delivers any already-posted sticky events at once, and those handlers post
		// to mHandler.
		mHandler = new Handler();
		//开始加载动画
		animStartTime = System.currentTimeMillis();
		//动画初始化放在 EventBus.getDefault().register(this); 之前
		showLoadingDialog(true);

		// The absolute path is passed to the engine as egret.runtime.egretRoot.
		egretRoot = new File(this.getFilesDir(), EGRET_ROOT).getAbsolutePath();

		//通话状态监听
		manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener reports call state changes to the game; see MyPhoneStateListener.
		manager.listen(new MyPhoneStateListener(),
				PhoneStateListener.LISTEN_CALL_STATE);

		mVersionName = SystemUtils.getVersionName(this);
		mVersionCode = SystemUtils.getVersionCode(this);

		// Any sticky UpdateResultEvent, ApkUpdateEvent or config-failure event posted earlier is
		// delivered here, on the main thread, during this call.
		EventBus.getDefault().register(this);

		// Starts the config fetch with no URL extra. The outcome returns asynchronously as one of
		// the EventBus events handled at the end of this class.
		Intent configIntent = new Intent(this, UpdateService.class);
		configIntent.setAction("action_get_config");
		startService(configIntent);

		// Used only to check whether the GPS provider is enabled before a location request.
		mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// 定位初始化
		mLocationService = new LocationService(this.getApplicationContext());

		// Handles one location result. A usable fix is sent as "locationInfo" code 0 with
		// latitude, longitude, city, address and adcode as strings. A fix whose coordinates equal
		// Double.MIN_VALUE, a null location or a server-error type is sent as code -1.
		mListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (null != location && location.getLocType() != BDLocation.TypeServerError) {
					// 根据BDLocation 对象获得经纬度以及详细地址信息
					double latitude = location.getLatitude(); // 纬度
					double longitude = location.getLongitude(); // 经度
					if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE){
						Log.e(TAG, "location is 4.9E-324D，一般是百度key有问题");
						sendtoEgret("locationInfo", -1, null);
					}else {
						Log.e(TAG, "latitude = " + latitude);
						Log.e(TAG, "longitude = " + longitude);
						Log.e(TAG, "adcode = " + location.getAdCode());
						Map<String, String> data = new HashMap<>();
						data.put("latitude", latitude + "");
						data.put("longitude", longitude + "");
						data.put("city", location.getCity());
						data.put("address", location.getAddrStr());
						data.put("adcode", location.getAdCode());
						sendtoEgret("locationInfo", 0, data);
						if (location.getLocType() == BDLocation.TypeGpsLocation) {
							// GPS定位结果
							Log.e(TAG, "GPS定位");
						} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
							// 网络定位结果
							Log.e(TAG, "网络定位");
						} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
							// 离线定位结果
							Log.e(TAG, "离线定位");
						}
					}
					// Stopping after the first usable fix means each getLocationInfo request
					// produces one answer. The service is started again only by getLocationInfo or
					// by the GPS-settings return in onActivityResult.
					mLocationService.stop();
				} else {
					Log.e(TAG, "location is null");
					sendtoEgret("locationInfo", -1, null);
				}
			}
		};
		// The listener is registered before the option is set, and the service is not started
		// here; it waits for a "locationInfo" command.
		mLocationService.registerListener(mListener);
		mLocationService.setLocationOption(mLocationService
				.getDefaultLocationClientOption());

		//google登录
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.server_client_id))
				.requestEmail()
				.requestId()
				.build();

		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

		// The billing helper is built with the public key string resource, and setup then runs
		// asynchronously.
		mIabHelper = new IabHelper(this, getString(R.string.base64EncodedPublicKey));

		// enable debug logging (for a production application, you should set this to false).
		mIabHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.e(TAG, "IabHelper Starting setup.");
		// If setup fails, or the helper has been cleared meanwhile, the callback returns without
		// registering the purchase-update receiver or querying inventory.
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.e(TAG, "IabHelper Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(TAG, "Google Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mIabHelper == null){
					Log.e(TAG, "Have we been disposed of in the meantime? If so, quit.");
					return;
				}

				// Important: Dynamically register for broadcast messages about updated purchases.
				// The receiver must be registered after IabHelper is setup, but before first call to getPurchases().
				mIabBroadcastReceiver = new IabBroadcastReceiver(MahjongActivity.this);
				// Listens for the Play Store's purchases-updated broadcast; each one reaches
				// receivedBroadcast.
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(mIabBroadcastReceiver, broadcastFilter);

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					mIabHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e(TAG, "Error querying inventory. Another async operation in progress.");
				}
			}
		});

		Log.e(TAG, "onCreate complete...");
	}

	/**
	 * Called through IabBroadcastReceiver when the Play Store reports changed purchases. It
	 * re-queries inventory, and if another helper operation is still running the query is skipped
	 * and only logged.
	 */
	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			mIabHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.e(TAG, "Error querying inventory. Another async operation in progress.");
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.e(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mIabHelper == null){
				Log.e(TAG, "onQueryInventoryFinished mIabHelper == null");
			}else{
				Log.e(TAG, "Query inventory was successful.");
			}
		}
	};

	/**
	 * On failure the game gets "pay" code -1 with empty data. On success it first gets "pay" code
	 * 0 with the purchase's original JSON as paytoken and its signature as extdata, and only then
	 * is the purchase consumed, which lets the same managed product be bought again.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result,
		                                  Purchase purchase) {
			Log.e(TAG, "Purchase finished: " + result + ", purchase: " +
					purchase);

			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing: " + result);
				sendtoEgret("pay", -1, null);
				return;
			}
			else {
				Log.e(TAG, "Purchase successful.");

				String purchaseData = purchase.getOriginalJson();
				String signature = purchase.getSignature();

				Map<String, String> data = new HashMap<>();
				data.put("paytoken", purchaseData);
				data.put("extdata", signature);
				sendtoEgret("pay", 0, data);


				if (mIabHelper == null){
					Log.e(TAG, "onIabPurchaseFinished mIabHelper == null");
					return;
				}else{
					//优先回调支付，再确认订单
					try {
						mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						Log.e(TAG,"Error consuming gas. Another async operation in progress.");
					}
				}
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Consumption outcome is only logged; the game is not told about it.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		}
	};

	/**
	 * isPmd selects which key names are read: "gameOrder"/"goodId" for pay,
	 * "gameorder"/"appgoodid" for pay_pmd. optString yields "" for a missing key. The order string
	 * goes to the purchase flow as its extra payload, and the outcome arrives in
	 * mPurchaseFinishedListener through onActivityResult.
	 */
	private void doGoogleInAppPay(JSONObject data, boolean isPmd){
		if (null == data){
			Log.e(TAG, "doGoogleInAppPay data is null");
			showToast("支付失败");
			return;
		}
		if (null != mIabHelper){
			String payload; // any data
			String goodId;// goodid
			if (!isPmd){
				payload = data.optString("gameOrder");
				goodId = data.optString("goodId");
			}else{
				payload = data.optString("gameorder");
				goodId = data.optString("appgoodid");
			}

			try{
				mIabHelper.launchPurchaseFlow(this, goodId, 20180330, mPurchaseFinishedListener, payload);
			}catch (Exception e){
				Log.e(TAG, "", e);
				showToast("支付识别");
			}
		}else{
			Log.e(TAG, "doGoogleInAppPay mIabHelper is null");
			showToast("支付失败");
		}
	}

	/**
	 * Replaces any current loading dialog instead of stacking a second one. The dialog cannot be
	 * cancelled by the user, and its owner is set so that onDestroy dismisses it only when this
	 * activity owns it.
	 */
	private void showLoadingDialog(boolean isFirst) {
		if (null != mLoadingDialog) {
			mLoadingDialog.cancel();
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		if (1 == mLoadingDialogType) {
			mLoadingDialog = new LoadingDefaultDialog(this, animContinueTime);
		} else if (2 == mLoadingDialogType) {
			mLoadingDialog = new LoadingAnimDialog(this, isFirst);
		} else {
			mLoadingDialog = new LoadingDefaultDialog(this, animContinueTime);
		}
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setOwnerActivity(this);
		mLoadingDialog.show();
	}



	/**
	 * Every crop writes to the same "cropped" file in the cache directory, so each new crop
	 * overwrites the last one. The square crop's result returns with Crop.REQUEST_CROP.
	 */
	private void beginCrop(Uri source) {
		Uri destination = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
		Crop.of(source, destination).asSquare().start(this);
	}

	/**
	 * For RESULT_OK the cropped image is decoded at half size per side in RGB_565, so a 1000x800
	 * crop becomes 500x400, a quarter of the pixels. It is re-encoded as PNG and Base64, then sent
	 * as "pickPhoto" code 0 with imgBase64 and imgLen, the Base64 string length. Any exception, or
	 * a Crop.RESULT_ERROR result, sends code 1. Other result codes such as a cancel send nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			try (InputStream inputStream = this.getContentResolver().openInputStream(Crop.getOutput(result))) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// A sample size of 2 halves width and height before decoding.
				options.inSampleSize = 2;

				Bitmap bm = BitmapFactory.decodeStream(inputStream, null, options);

				ByteArrayOutputStream bStream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, bStream);
				byte[] bytes = bStream.toByteArray();
				String imgData =  Base64.encode(bytes);
				Log.e(TAG, "将字符串转换成Bitmap类型:" + imgData.length()+"-----"+imgData);
				bStream.close();
				bm.recycle();

				Map<String, String> map = new HashMap<>();
				map.put("imgBase64", imgData);
				map.put("imgLen", imgData.length()+"");
				sendtoEgret("pickPhoto", 0, map);
			}catch (Exception e){
				sendtoEgret("pickPhoto", 1, null);
				Log.e(TAG, "", e);
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			// 裁剪出错
			sendtoEgret("pickPhoto", 1, null);
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Permissions that doWXInit requires before it can read device id or MAC for the init reply.
	 */
	private static final String[] GET_DEVICE_MAC_ID = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE};
	private static final int RC_GET_DEVICE_MAC_ID = 2018040001;

	/**
	 * Forwarding to EasyPermissions is what triggers the granted/denied callbacks below and reruns
	 * doWXInit once every requested permission is granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
	}

	@Override
	public void onRationaleAccepted(int requestCode) {
		Log.d(TAG, "onRationaleAccepted:" + requestCode);
	}

	@Override
	public void onRationaleDenied(int requestCode) {
		Log.d(TAG, "onRationaleDenied:" + requestCode);
	}

	/**
	 * While the permissions stay denied, doWXInit never sends its init reply. When the user has
	 * chosen not to be asked again, the only remaining path is the app settings screen opened
	 * here.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

		// (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
		// This will display a dialog directing them to enable the permission in app settings.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).build().show();
		}
	}



	/**
	 * Result routing order: the billing helper first claims its own purchase result, then Google
	 * sign-in, image pick, crop and GPS-settings results are matched by request code. Anything
	 * else goes to FWUtil.callback, and a non-empty message it returns is shown as a toast. super
	 * is only reached when the billing helper did not claim the result.
	 */
	@Override
	@SuppressLint({"NewApi"}) protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mIabHelper != null && mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.e(TAG, "onActivityResult handled by IABUtil.");
			return;
		}else{
			if (requestCode == RC_GET_GOOGLE_TOKEN) {
				// The Task returned from this call is always completed, no need to attach
				// a listener.
				try{
					// getResult throws ApiException when sign-in failed or was cancelled; that is
					// caught below and shown as a login-failure toast.
					Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
					GoogleSignInAccount account = task.getResult(ApiException.class);

					String idToken = account.getIdToken();
					String id = account.getId();

					Log.e(TAG, "Google Signin id = " + id);

					// Builds the same login reply as the silent path in doGoogleLogin: code 0 with
					// platid, uid and account set to the Google id, and session set to the ID
					// token.
					JSONObject msg = new JSONObject();
					try {
						msg.put("cmd", "login");
						msg.put("code", 0);

						JSONObject objData = new JSONObject();
						objData.put("platid", Constants.PLAT_ID);
						objData.put("uid", id);
						objData.put("account", id);
						objData.put("session", idToken);

						msg.put("data", objData);

						//回调给Egret游戏
						Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());

					} catch (Exception e) {
						Log.e(TAG, "", e);
					}


				} catch (ApiException e) {
					Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
					showToast("登录失败");
				}catch (Exception e){
					Log.e(TAG, "", e);
					showToast("登录失败");
				}

			}else if(requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
				// 选图返回
				beginCrop(data.getData());
			}else if (Crop.REQUEST_CROP == requestCode){
				// 裁剪返回
				handleCrop(resultCode, data);
			}else if (11357 == requestCode) {
				// 11357 is the request code used by getLocationInfo when it opens location
				// settings. On return GPS is checked again: if on, a location request starts; if
				// still off, the game gets "locationInfo" code -2.
				boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if(gpsEnabled){
					if (null != mLocationService){
						mLocationService.start();
					}
				}else{
					sendtoEgret("locationInfo", -2, null);
					Log.e(TAG, "onActivityResult 定位返回  判断没有打开gps");
				}
			}else{
				String msg = FWUtil.callback(requestCode, resultCode, data);
				if(!TextUtils.isEmpty(msg)) {
					showToast(msg);
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try{
			// Engine lifecycle calls are forwarded only after the game has sent "init", which sets
			// isGameInited; before that, pause and resume leave the engine alone.
			if (isGameInited){
				if (Constants.gameEngine != null){
					Constants.gameEngine.game_engine_onPause();
				}
			}
		}catch (Exception e){
			Log.e(TAG, "", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try{

			if (isGameInited) {
				if (Constants.gameEngine != null) {
					Constants.gameEngine.game_engine_onResume();
				}
			}
		}catch (Exception e){
			Log.e(TAG, "", e);
		}


	}

	/**
	 * Releases everything this activity started: EventBus subscription, owned loading dialog,
	 * voice API, queued handler work, location listener and the battery receiver. It then kills
	 * its own process, which also drops static state such as Constants.gameEngine.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);

		try{


			if (null != mLoadingDialog && mLoadingDialog.getOwnerActivity() == this) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}

			if (null != _voiceApi) {
				_voiceApi.destroy();
			}

			// Clearing the queue stops a delayed enterGame or retry dialog from running against a
			// destroyed activity.
			if (null != mHandler){
				//移除mHandler对象的所有消息，包括所有的Runnable和Message
				mHandler.removeCallbacksAndMessages(null);
			}

			if (null != mLocationService) {
				mLocationService.unregisterListener(mListener); //注销掉监听
				mLocationService.stop(); //停止定位服务
			}

		}catch (Exception e){
			Log.e(TAG, "", e);
		}

		unregisterReceiver();

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Back is always consumed and passed to the game as "exitGame" with the key code. The game
	 * replies with its own "exitGame" command carrying true or false, which isExitGame acts on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "pressed:" + keyCode);
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exitGame(keyCode);
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	/**
	 * Installs the single handler for every message the game sends on "sendToNative". Each message
	 * is a JSON string whose "cmd" selects the action. Any exception, including a missing "cmd" or
	 * missing data, is caught and logged, so one bad message does not stop later ones.
	 */
	private void setInterfaces() {
		Constants.gameEngine.setRuntimeInterface("sendToNative", new IRuntimeInterface() {
			@Override public void callback(String message) {
				try {
					JSONObject msg = new JSONObject(message);
					String code = msg.getString("cmd");
					Log.e(TAG, "code:"+code);
					switch (code) {
						// The init handshake: doWXInit replies with device and bundle data, the
						// loading dialog is removed, and isGameInited allows lifecycle forwarding
						// from now on.
						case "init":
							doWXInit();
							try{
								if (null != mLoadingDialog){
									mLoadingDialog.cancel();
									mLoadingDialog.dismiss();
									mLoadingDialog = null;
									System.gc();
								}
							}catch (Exception e){
								Log.e(TAG, "", e);
							}
							isGameInited = true;
							break;
						// Constants.PLAT_ID 72 selects Google sign-in; every other value uses
						// WeChat.
						case "login":
							if (Constants.PLAT_ID == 72) {
								doGoogleLogin();
							}else{
								doWXLogin();
							}
							break;
						// Only the Google client is signed out, and only when PLAT_ID is 72; other
						// platforms get no native logout action.
						case "logout":
							try{
								if (Constants.PLAT_ID == 72) {
									if (null != mGoogleSignInClient){
										mGoogleSignInClient.signOut();
									}
								}
							}catch (Exception e){
								Log.e(TAG, "", e);
							}
							break;
						// payplatid from the data object picks the channel: 72 for Google billing,
						// 177 for doJBPay, and anything else, including 0 when the key is missing,
						// for WeChat pay.
						case "pay":
							int payplatid = msg.getJSONObject("data").optInt("payplatid");
							if (payplatid == 72) {
								doGoogleInAppPay(msg.getJSONObject("data"), false);
							}else if (payplatid == 177){
								doJBPay(msg.getJSONObject("data"));
							}else{
								doWXPay(msg.getJSONObject("data"));
							}
							break;
						// Same routing as "pay", except that Google billing reads the pay_pmd key
						// names and the fallback is payPmd.
						case "pay_pmd":
							payplatid = msg.getJSONObject("data").optInt("payplatid");
							if (payplatid == 72) {
								doGoogleInAppPay(msg.getJSONObject("data"), true);
							}else if (payplatid == 177){
								doJBPay(msg.getJSONObject("data"));
							}else{
								payPmd(msg.getJSONObject("data"));
							}
							break;
						case "share":
							doWXShare(msg.getJSONObject("data"));
							break;
						case "restart":
							doWXRestart(msg.getJSONObject("data"));
							break;
						case "exitGame":
							Log.d(TAG, "收到是否退出游戏的消息"+ msg.getBoolean("data"));
							isExitGame(msg.getBoolean("data"));
							break;
						case "openWeb":
							Log.e(TAG, "打开网页数据" + msg.getJSONObject("data"));
							doOpenView(msg.getJSONObject("data"));
							break;
						case "recordInit":
							_voiceApi.recordInit(msg.getJSONObject("data"));
							break;
						case "recordStart":
							_voiceApi.recordStart();
							break;
						case "recordStop":
							_voiceApi.recordStop();
							break;
						case "recordPlay":
							_voiceApi.recordPlay(msg.getString("data"));
							break;
						case "recordPlayStop":
							_voiceApi.recordPlayStop();
							break;
						case "battery":
							doBattery();
							break;
						case "netState":
							doNetState();
							break;
						case "nativeCopy":
							nativeCopy(msg.getJSONObject("data"));
							break;
						case "getNativeBoard":
							getNativeBoard();
							break;
						case "locationInfo":
							getLocationInfo();
							break;
						case "getConfig":
							getConfig(msg.optJSONObject("data"));
							break;
						case "updateCfg":
							updateCfg(msg.optJSONObject("data"));
							break;
						// The crop switch is read from the message's top-level "code", not from
						// its data object.
						case "pickPhoto":
							pickPhoto(msg.optInt("code"));
							break;
						// optJSONObject returns null when "data" is absent, and the resulting
						// exception is caught by the outer handler. The boolean result of
						// joinQQGroup is discarded.
						case "QQGroupInfo":
							joinQQGroup(msg.optJSONObject("data").optString("key"));
							break;
						case "native_width_height":
							getWidthAndHeight();
							break;
						// Accepted and deliberately given no action, so it does not reach the
						// default log line.
						case "hide_vk":
							break;
						default:
							Log.e(TAG, "default code:" + code);
							break;
					}

				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
		});
	}




	/**
	 * Reports the full physical screen size, including system bars, as "native_width_height" code
	 * 0. Above API 17 getRealMetrics is called directly; otherwise it is found by reflection. If
	 * the lookup fails, dm keeps its zero fields and 0x0 is still sent with code 0. Only
	 * exceptions outside the reflection block produce code -1.
	 */
	private void getWidthAndHeight() {
		try{
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
				wm.getDefaultDisplay().getRealMetrics(dm);
			} else {
				try {
					Display display = wm.getDefaultDisplay();
					Class c = Class.forName("android.view.Display");
					Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
					method.invoke(display, dm);
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}



			Map<String, String> data = new HashMap<>();
			data.put("width", dm.widthPixels+"");
			data.put("height", dm.heightPixels+"");

			sendtoEgret("native_width_height", 0, data);

		}catch (Exception e){
			Log.e(TAG, "获取屏幕宽高识别", e);
			sendtoEgret("native_width_height", -1, null);
		}
	}

	/**
	 * Requests hidden navigation and status bars. KitKat and newer get sticky immersive mode, so
	 * bars that reappear after a swipe hide again; older versions get low-profile mode instead.
	 */
	protected void hideBottomUIMenu() {
		//隐藏虚拟按键，并且全屏
		try{
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			} else {
				uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			}
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);

		}catch (Exception e){
			Log.e(TAG, "", e);
		}
	}

	/****************************************
	 * 功能描述: qq加群
	 * 参数说明:
	 * 添加群信息的Key
	 * 返回结果:
	 * 是否调用成功
	 *****************************************/
	private boolean joinQQGroup(String key) {
		// The key is appended to the end of the already URL-encoded query in the intent URI. It
		// returns false when starting the activity throws, for example when no installed app
		// handles the URI.
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "joinQQGroup error", e);
			return false;
		}
	}

	/**
	 * Any value other than 0 turns cropping on. The flag is static on Crop and stays set until the
	 * next pickPhoto call. The picker's result returns as Crop.REQUEST_PICK.
	 */
	private void pickPhoto(int enableCrop){
		Log.e(TAG, "enter pickPhoto enableCrop="+enableCrop);
		if (0 == enableCrop){
			Crop.ENABLE_CROP = false;
		}else{
			Crop.ENABLE_CROP = true;
		}
		Crop.pickImage(this);
	}

	/**
	 * Returns the "_data" column of the first row matched by the query, or null when the provider
	 * returns no cursor or no rows. The cursor is closed in every case.
	 */
	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = new String[]{"_data"};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow("_data");
				return cursor.getString(index);
			}
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * These four checks compare only the URI authority with fixed provider names; a null authority
	 * simply yields false.
	 */
	private boolean isExternalStorageDocumentsUri(Uri uri){
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	private boolean isDownloadsDocumentsUri(Uri uri){
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	private boolean isMediaDocumentsUri(Uri uri){
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	private boolean isGooglePhotosContentUri(Uri uri){
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}

	/**
	 * Maps a picked URI to a file path by its kind. An external-storage document
	 * "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg". A downloads
	 * document id is parsed as a number and looked up under public downloads. A media document
	 * "image:42" is queried in the images table with _id=42. A non-primary storage id or an
	 * unmatched document kind falls through to null. For plain content URIs, photo-app URIs return
	 * their last path segment and others query "_data"; file URIs return their path.
	 */
	@SuppressLint({"NewApi"}) private String parsePicturePath(Context context,Uri uri){
		if(context != null && uri != null){
			boolean isKitKatAboveAndroid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
			if(isKitKatAboveAndroid && DocumentsContract.isDocumentUri(context, uri)){
				String id;
				if (isExternalStorageDocumentsUri(uri)) {
					String docId = DocumentsContract.getDocumentId(uri);
					String[] split = docId.split(":");
					id = split[0];
					if ("primary".equalsIgnoreCase(id)) {
						return Environment.getExternalStorageDirectory() + File.separator + split[1];
					}
				} else if (isDownloadsDocumentsUri(uri)) {
					String docId = DocumentsContract.getDocumentId(uri);
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return this.getDataColumn(context, contentUri, null, null);
				} else if (isMediaDocumentsUri(uri)) {
					String docId = DocumentsContract.getDocumentId(uri);
					String[] split = docId.split(":");
					String type = split[0];
					Uri contentUri = null;
					if ("image".equals(type)) {
						contentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					} else if ("video".equals(type)) {
						contentUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					} else if ("audio".equals(type)) {
						contentUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					}

					String selection = "_id=?";
					String[] selectionArgs = new String[]{split[1]};
					return this.getDataColumn(context, contentUri, selection, selectionArgs);
				}
			} else if ("content".equalsIgnoreCase(uri.getScheme())) {
				return isGooglePhotosContentUri(uri)?uri.getLastPathSegment():this.getDataColumn(context, uri, null, null);
			} else if ("file".equalsIgnoreCase(uri.getScheme())) {
				return uri.getPath();
			}
		}
		return null;
	}

	/**
	 * Reloads the game with fresh config. With "force" true this happens at once; otherwise a
	 * non-cancellable dialog asks first, using "desc" and "confirm" with defaults, and adds a
	 * cancel button only when "cancel" is non-empty. The fetch URL is the PACKAGE_CONFIG property
	 * plus "?v=" and the current Unix time in seconds, unless "configUrl" overrides it.
	 * mGetConfigTime is stamped so that handleEvent waits at least 2000 ms before re-entering.
	 */
	private void getConfig(JSONObject data) {
		if (null != data) {
			boolean force = data.optBoolean("force");
			if (force) {
				mGetConfigTime = System.currentTimeMillis();
				String configUrl = SystemUtils.getPropertiesByKey("PACKAGE_CONFIG") + "?v=" + (System.currentTimeMillis() / 1000);
				String temp = data.optString("configUrl");
				if (!TextUtils.isEmpty(temp)) {
					configUrl = temp;
				}
				showLoadingDialog(false);
				Intent intent = new Intent(MahjongActivity.this, UpdateService.class);
				intent.setAction("action_get_config");
				intent.putExtra("key_config_url", configUrl);
				startService(intent);

				// Stopping the running engine and clearing isGameStarted here means the
				// UpdateResultEvent that follows starts from a fresh engine.
				if (isGameStarted) {
					Constants.gameEngine.game_engine_onStop();
					Constants.gameEngine = new EgretGameEngine();
					isGameStarted = false;
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				String desc = data.optString("desc");
				if (TextUtils.isEmpty(desc)) {
					desc = "游戏更新";
				}
				builder.setMessage(desc);
				String confirm = data.optString("confirm");
				if (TextUtils.isEmpty(confirm)) {
					confirm = "确认";
				}
				builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mGetConfigTime = System.currentTimeMillis();
						String configUrl = SystemUtils.getPropertiesByKey("PACKAGE_CONFIG") + "?v=" + (System.currentTimeMillis() / 1000);
						String temp = data.optString("configUrl");
						if (!TextUtils.isEmpty(temp)) {
							configUrl = temp;
						}
						if (null != MahjongActivity.this && !MahjongActivity.this.isFinishing()) {
							showLoadingDialog(false);
							Intent intent = new Intent(MahjongActivity.this, UpdateService.class);
							intent.setAction("action_get_config");
							intent.putExtra("key_config_url", configUrl);
							startService(intent);

							if (isGameStarted) {
								Constants.gameEngine.game_engine_onStop();
								// On this path the engine reference is cleared instead of
								// replaced; enterGame creates a new engine when it finds null.
								Constants.gameEngine = null;
								isGameStarted = false;
							}
						}
					}
				});
				String cancel = data.optString("cancel");
				if (!TextUtils.isEmpty(cancel)) {
					builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				builder.setCancelable(false);
				builder.create().show();
			}
		}
	}

	/**
	 * Only "config" matters: the "state" value is logged and otherwise unused. A non-empty config
	 * string is parsed, becomes Constants.BUNDLE_DATA, which the init reply sends as bundleInfo,
	 * and is saved wrapped as {"default": config}. Invalid JSON is logged and leaves both
	 * unchanged.
	 */
	private void updateCfg(JSONObject data) {
		Log.e(TAG, "updateCfg enter ...");
		if (null != data) {
			int state = data.optInt("state");
			Log.e(TAG, "updateCfg state = "+state);
			try {
				String config = data.optString("config");
				if (!TextUtils.isEmpty(config)) {
					JSONObject json = new JSONObject(config);
					if (null != json) {
						Constants.BUNDLE_DATA = json;
						JSONObject saveJson = new JSONObject();
						saveJson.put("default", Constants.BUNDLE_DATA);
						ConfigUtil.saveConfig(MahjongActivity.this, saveJson.toString());
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "保存数据json解析错误", e);
			}
		}
	}

	/**
	 * 功能描述: 回调JS
	 * 参数说明:
	 * @param code
	 * 状态码
	 * @param data
	 * 回调数据
	 */
	private void sendtoEgret(String cmd, int code, Map<String, String> data) {
		JSONObject msg  = new JSONObject();
		JSONObject objData = new JSONObject();
		try {
			msg.put("cmd", cmd);
			msg.put("code", code);

			if (null != data && data.size() > 0) {
				for (Map.Entry<String, String> entry : data.entrySet()) {
					objData.put(entry.getKey(), entry.getValue());
				}
			}
			msg.put("data", objData);
			Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * 功能描述: 获取经纬度信息
	 */
	private void getLocationInfo() {
		// With GPS off, a dialog offers location settings, whose return is handled under request
		// code 11357 in onActivityResult, or a cancel that sends code -2. With GPS on, the
		// location service starts and the answer comes from mListener. If mLocationManager is
		// null, no reply is sent at all.
		Log.e(TAG, "getLocationInfo");
		if (mLocationManager != null) {
			boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(!gpsEnabled){
				//没有打开GPS
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("请打开GPS，以获得更好的游戏体验");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 11357);
					}
				});
				builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendtoEgret("locationInfo", -2, null);
						dialog.dismiss();
					}
				});
				builder.show();
			}else{
				if (null != mLocationService){
					mLocationService.start();
				}
			}

		}
	}

	private boolean isGameInited = false; //避免js在调完sdkInit之前就调js的功能，导致问题，js端一定要等收到sdkInit事件后再调sdk里面的函数

	/**
	 * Called on first config delivery and again for every restart. isGameInited is reset so
	 * lifecycle forwarding waits for the new init. The dispatcher is installed before
	 * game_engine_init so the game can send commands from its first frame. The view is attached
	 * only if it has no parent yet, because a reused engine's view may already be on screen.
	 */
	private void enterGame() {
		Log.d(TAG, "enter game  isGameStarted = "+isGameStarted);
		isGameInited = false;



		if (!isGameStarted) {
			isGameStarted = true;
		}

		if (null == Constants.gameEngine) {
			Constants.gameEngine = new EgretGameEngine();
		}

		HashMap<String, Object> options = getGameOptions();
		Log.d(TAG, options.toString());
		Constants.gameEngine.game_engine_set_options(options);
		Constants.gameEngine.game_engine_set_loading_view(new GameLoadingView(this));
		setInterfaces();
		Constants.gameEngine.game_engine_init(this);

		View gameEngineView = Constants.gameEngine.game_engine_get_view();
		if (gameEngineView.getParent() == null) {
			Log.e(TAG, "setContentView ...");
			setContentView(gameEngineView);
		}


		// The WeChat API object is recreated and re-registered with the app id on every entry.
		api = WXAPIFactory.createWXAPI(MahjongActivity.this, Constants.APP_ID, false);
		boolean isRegistered = api.registerApp(Constants.APP_ID);
		Log.e(TAG, "注册appId " + " return = " + isRegistered);

		_voiceApi = VoiceChatApi.getInstance();
		_voiceApi.initApi(getApplicationContext());

		registerReceiver();
	}

	/**
	 * 功能描述: 复制到剪切板
	 * 参数说明:
	 * 剪切板物
	 */
	private void nativeCopy(JSONObject jsObj) {
		ClipboardManager myClipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		try {
			ClipData myClip = ClipData.newPlainText("text", jsObj.getString("copyStr"));
			myClipboard.setPrimaryClip(myClip);
			JSONObject msg = new JSONObject();
			msg.put("cmd", "nativeCopy");
			msg.put("code", 0);
			JSONObject objData = new JSONObject();
			objData.put("copyStr", jsObj.getString("copyStr"));
			msg.put("data", objData);
			Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());
		} catch (Exception e) {
			Log.e(TAG, "复制失败\n" + e.toString());
		}
	}

	/**
	 * 功能描述: 获取复制物
	 */
	private void getNativeBoard() {
		// Replies only when the clipboard holds a plain-text clip whose first item has text. For
		// any other clipboard content the game gets no "getNativeBoard" answer.
		ClipboardManager myClipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		if (myClipboard.hasPrimaryClip()
				&& myClipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
			ClipData cdText = myClipboard.getPrimaryClip();
			ClipData.Item item = cdText.getItemAt(0);
			if(item.getText() != null){
				JSONObject msg = new JSONObject();
				try {
					msg.put("cmd", "getNativeBoard");
					msg.put("code", 0);
					JSONObject objData = new JSONObject();
					objData.put("copyStr", item.getText());
					msg.put("data", objData);
					Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
		}
	}

	/**
	 * Throttle for doNetState: a request within 1000 ms of the last accepted one is dropped
	 * without a reply. For example, requests at 0, 400 and 1000 ms give replies for 0 and 1000
	 * only.
	 */
	private long doNetStateTimeGap = 1000L;
	private long doNetStateTimeOld = 0L;

	/**
	 * netState is 0 for no connection, 1 for Wi-Fi only, 2 for mobile only and 3 for both. When
	 * either NetworkInfo is null, for example on a device without mobile data, the state stays 0
	 * and ssid stays "". The SSID is read only while Wi-Fi is connected.
	 */
	private void doNetState() {
		long now = System.currentTimeMillis();
		if (now - doNetStateTimeOld >= doNetStateTimeGap) {
			doNetStateTimeOld = now;

			ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			JSONObject msg = new JSONObject();
			JSONObject objData = new JSONObject();
			int netState = 0;
			String ssid = "";

			if (mobNetInfo != null && wifiNetInfo != null) {
				if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
					//有一个连接上了
					if (wifiNetInfo.isConnected() && mobNetInfo.isConnected()) {
						//两个都连上了
						//wifi   3g
						netState = 3;
					} else if (wifiNetInfo.isConnected()) {
						//wifi
						netState = 1;
					} else if (mobNetInfo.isConnected()) {
						//3g
						netState = 2;
					}
				} else {
					//两个都没连上
					netState = 0;
				}
				if (wifiNetInfo.isConnected()) {
					WifiManager wifiManager = (WifiManager) getApplicationContext().
							getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					ssid = wifiInfo.getSSID();
				}
			}
			try {
				msg.put("cmd", "netState");
				msg.put("code", 0);
				objData.put("netState", netState);
				objData.put("ssid", ssid);
				msg.put("data", objData);
				Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}

	/**
	 * Same 1000 ms throttle as doNetState, tracked separately so battery and network requests do
	 * not block each other.
	 */
	private long doBatteryTimeGap = 1000L;
	private long doBatteryTimeOld = 0L;
	/**
	 * Time of the last config reload started from the game. It stays 0 at first launch, which
	 * makes the 2000 ms gap in handleEvent already elapsed, and it is reset to 0 when the delayed
	 * entry runs.
	 */
	private long mGetConfigTime = 0L;

	/**
	 * Sends the stored Constants.battery value as is; this method does not read the battery
	 * itself.
	 */
	private void doBattery() {
		long now = System.currentTimeMillis();
		if (now - doBatteryTimeOld >= doBatteryTimeGap) {
			doBatteryTimeOld = now;
			JSONObject msg = new JSONObject();
			JSONObject objData = new JSONObject();
			try {
				msg.put("cmd", "battery");
				msg.put("code", 0);
				objData.put("battery", Constants.battery);
				msg.put("data", objData);
				Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}

	private void registerReceiver() {
		if (null != batteryReceiver) {
			return;
		}
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
		// soon as it is registered.
		IntentFilter battery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryChangeReceiver();
		registerReceiver(batteryReceiver, battery);
	}

	/**
	 * Exceptions are caught because this also runs from onDestroy when enterGame never registered
	 * a receiver.
	 */
	private void unregisterReceiver() {
		try {
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys are the engine's runtime option names; publishZip is the zip name from ConfigUtil.
	 */
	private HashMap<String, Object> getGameOptions() {
		HashMap<String, Object> options = new HashMap<>();
		options.put("egret.runtime.egretRoot", egretRoot);
		options.put("egret.runtime.gameId", gameId);
		options.put("egret.runtime.loaderUrl", loaderUrl);
		options.put("egret.runtime.updateUrl", updateUrl);
		options.put("egret.runtime.publishZip", ConfigUtil.getEgretZipName(this));
		return options;
	}

	/**
	 * 功能描述: 退出游戏
	 */
	public void exitGame(int code) {
		try {
			JSONObject msg = new JSONObject();
			msg.put("cmd", "exitGame");
			msg.put("code", code);
			Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());
		} catch (Exception e) {
			Log.d(TAG, "退出游戏失败");
		}
	}

	private void showToast(String message){
		Toast.makeText(this,message,Toast.LENGTH_LONG).show();
	}

	@AfterPermissionGranted(RC_GET_DEVICE_MAC_ID)
	private void doWXInit() {
		if (EasyPermissions.hasPermissions(this, GET_DEVICE_MAC_ID)) {
			JSONObject msg = new JSONObject();
			try {
				msg.put("cmd", "init");
				msg.put("code", 0);
				msg.put("imei", null != SystemUtils.getDeviceId() ? SystemUtils.getDeviceId() : SystemUtils.getMac());
				JSONObject objData = new JSONObject();
				String bundle_id = SystemUtils.getBundleId();
				objData.put("mtype", SystemUtils.getDeviceBuild());
				objData.put("bundleId", bundle_id);
				objData.put("bundleInfo", Constants.BUNDLE_DATA);
				String td_tag = SystemUtils.getPropertiesByKey("TD_TAG");
				if (TextUtils.isEmpty(td_tag)) {
					td_tag = "default";
				}
				objData.put("appTag", td_tag);

				objData.put("osversion", Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT);


				String zipMd5 = ConfigUtil.getEgretZipName(this);
				String zipUrl = SPUtil.getLastCodeUrl(this);
				if (!TextUtils.isEmpty(zipUrl)) {
					try {
						String[] split = zipUrl.split("/");
						String temp = split[split.length - 1];
						if (!TextUtils.isEmpty(temp)) {
							zipMd5 = temp;
						}
					} catch (Exception e) {
						Log.e(TAG, "", e);
					}
				}

				objData.put("zipmd5", zipMd5);
				objData.put("versionName", mVersionName);
				objData.put("versionCode", mVersionCode);

				msg.put("data", objData);
				Log.e(TAG, msg.toString());
				Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		} else {
			EasyPermissions.requestPermissions(MahjongActivity.this, "应用需要申请一些权限，以便为您提供更好的服务！",
					RC_GET_DEVICE_MAC_ID, GET_DEVICE_MAC_ID);
		}
	}

	/**
	 * Sends "hotUpdate" with code 0 and, unlike sendtoEgret, no data object.
	 */
	private void noticeHotUpdate(){
		Log.e(TAG, "noticeHotUpdate");
		JSONObject msg = new JSONObject();
		try {
			msg.put("cmd", "hotUpdate");
			msg.put("code", 0);
			Log.e(TAG, msg.toString());
			//回调给Egret游戏
			Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * "model" picks the target: 0 opens WebViewActivity with the whole JSON, 1 opens "webUrl" in
	 * an external viewer, and 2 opens WebViewActivity with an orientation extra (2 when portrait,
	 * 1 when landscape, none otherwise). Other model values do nothing. JSON errors are logged
	 * here, while other exceptions, such as no activity for the URL, go up to the dispatcher's
	 * catch.
	 */
	private void doOpenView(JSONObject jsObj) {
		try{
			if(0 == jsObj.getInt("model")){
				Intent intent = new Intent();
				intent.setClass(this, WebViewActivity.class);
				intent.putExtra("data",jsObj.toString());
				startActivity(intent);
			}
			if(1 == jsObj.getInt("model")){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(jsObj.getString("webUrl"));
				intent.setData(content_url);
				startActivity(intent);
			}
			if(2 == jsObj.getInt("model")){
				Intent intent = new Intent();
				intent.setClass(this, WebViewActivity.class);
				intent.putExtra("data",jsObj.toString());
				//获取当前屏幕方向
				int orientation = this.getResources().getConfiguration().orientation;
				if(orientation == Configuration.ORIENTATION_PORTRAIT){
					//竖屏
					intent.putExtra("orientation", 2);
				}else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
					//横屏
					intent.putExtra("orientation", 1);
				}
				startActivity(intent);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. Otherwise it shows the Play Services error
	 * dialog when one exists for the code and returns false, and doGoogleLogin then stops without
	 * replying to the game.
	 */
	private boolean isGooglePlayServicesAvailable() {
		// check the result code and deal with the response that comes back
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			Dialog errorDialog = googleApiAvailability.getErrorDialog(this, resultCode, 0);

			if (null != errorDialog) {
				errorDialog.show();
			}

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Google登录，获取信息
	 */
	private static final int RC_GET_GOOGLE_TOKEN = 180327;

	private GoogleSignInClient mGoogleSignInClient;

	/**
	 * Returns silently if the sign-in client is missing or Play Services are unavailable. A
	 * successful silent sign-in answers "login" code 0 directly. Otherwise the interactive sign-in
	 * screen opens, and its result is handled under RC_GET_GOOGLE_TOKEN in onActivityResult.
	 */
	private void doGoogleLogin(){
		if (null == mGoogleSignInClient){
			return;
		}

		if (isGooglePlayServicesAvailable()){
			// The id token kept with the last signed-in account may have expired: silentSignIn hands back
			// the account with a fresh one, and fails when the user must sign in again on the sign-in page.
			mGoogleSignInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
				@Override
				public void onComplete(Task<GoogleSignInAccount> task) {
					GoogleSignInAccount account = task.isSuccessful() ? task.getResult() : null;

					if (null != account) {
						try {
							String idToken = account.getIdToken();
							String id = account.getId();

							Log.e(TAG, "Google Signin id = " + id);

							JSONObject msg = new JSONObject();
							try {
								msg.put("cmd", "login");
								msg.put("code", 0);

								JSONObject objData = new JSONObject();
								objData.put("platid", Constants.PLAT_ID);
								objData.put("uid", id);
								objData.put("account", id);
								objData.put("session", idToken);

								msg.put("data", objData);

								//回调给Egret游戏
								Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());

							} catch (Exception e) {
								Log.e(TAG, "", e);
							}
						} catch (Exception e) {
							Log.e(TAG, "", e);
							showToast("登录失败");
						}
					}else {
						Intent signInIntent = mGoogleSignInClient.getSignInIntent();
						startActivityForResult(signInIntent, RC_GET_GOOGLE_TOKEN);
					}
				}
			});
		}
	}


	/**
	 * 微信登录，获取信息
	 */
	private void doWXLogin() {
		// Without WeChat available, only an explanatory dialog is shown and the game gets no login
		// reply. Otherwise a user-info auth request is sent; only the boolean result of sendReq is
		// logged here, and the authorization response is not handled in this class.
		if (!SystemUtils.isWeixinAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("请确认手机是否安装微信！\n或设置手机【设置】->【权限管理】->【读取其他应用列表】为允许状态。");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			builder.create().show();
		}else {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "none";
			Log.e(TAG, String.valueOf(api.sendReq(req)));
		}
	}

	/**
	 * 微信分享
	 */
	private void doWXShare(JSONObject jsObj) {

		// Needs title, description, shareImageUrl, shareImageData and shareWay; a missing key
		// throws JSONException and nothing is shared. The image URL is preferred over inline data.
		// Inline data is expected to carry a prefix before a comma, and only the text after the
		// first comma is decoded. The longer side of the thumbnail becomes 120: 800x600 gives
		// 120x90, and 300x600 gives 60x120.
		try {
			final WXMediaMessage msg = new WXMediaMessage();
			msg.title = jsObj.getString("title");
			msg.description = jsObj.getString("description");
			String imgUrl = jsObj.getString("shareImageUrl");
			String imgData = jsObj.getString("shareImageData");
			Log.e(TAG, "shareImageUrl:"+imgUrl);
			Bitmap thumb = null;
			if (!"".equals(imgUrl) || !"".equals(imgData)) {
				Bitmap bmp;
				if (!"".equals(imgUrl)) {
					bmp = BitmapNetUtil.netTask(imgUrl);
				}else{
					bmp = base64ToBitmap(imgData.split(",")[1]);
				}

				if (bmp != null) {
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					int nW = 120;
					int nH = 120;

					if (w > h) {
						//缩小后h
						nH = (int) ((h * 120 * 1.0) / w);
					} else {
						//缩小后w
						nW = (int) ((w * 120 * 1.0) / h);
					}

					Log.e(TAG, "获取图片成功" + imgUrl);
					WXImageObject imageObject = new WXImageObject(bmp);
					msg.mediaObject = imageObject;
					thumb = Bitmap.createScaledBitmap(bmp, nW, nH, true);

					msg.setThumbImage(thumb);
					bmp.recycle();
				}
			}

			// With no inline image data and a non-empty webpageUrl, a web page replaces the image
			// as the shared media object. The thumbnail then falls back to the "share" drawable
			// when no image was loaded.
			if (TextUtils.isEmpty(imgData)) {
				String webpageUrl = jsObj.getString("webpageUrl");
				if (!TextUtils.isEmpty(webpageUrl)) {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = webpageUrl;
					msg.mediaObject = webpage;

					if (null == thumb) {
						thumb = BitmapFactory.decodeResource(getResources(), ResUtils.getIdByName(this, "drawable", "share"));
					}
					msg.setThumbImage(thumb);
				}
			}


			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// shareWay "0" sends to a chat session; any other number sends to the timeline. A
			// non-numeric value throws NumberFormatException, which is logged, and nothing is
			// sent.
			int flag = Integer.parseInt(jsObj.getString("shareWay"));
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession :
					SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} catch (NumberFormatException e) {
			Log.e(TAG, "NumberFormatException" + e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e(TAG, "JSONException" + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		NumberFormat percent = NumberFormat.getPercentInstance();
		percent.setMinimumFractionDigits(2);
	}
	/**
	 * Decodes standard Base64 and then image bytes. Bytes that are not a supported image give a
	 * null Bitmap, which doWXShare treats as having no image.
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	/**
	 * Encodes the bitmap as lossless PNG, because the quality argument does not apply to PNG, and
	 * then as Base64 with the DEFAULT flag, which inserts line breaks into the output.
	 */
	public String bitmaptoString(Bitmap bitmap){
		// 将Bitmap转换成字符串
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG,100,bStream);
		byte[] bytes = bStream.toByteArray();
		String string = android.util.Base64.encodeToString(bytes,android.util.Base64.DEFAULT);
		Log.e(TAG, "将字符串转换成Bitmap类型:" + string.length()+"-----"+string);
		return string;
	}

	/***聚宝支付*****************start************************************/
	private void doJBPay(JSONObject jsObj) {
		Log.e(TAG, jsObj.toString());

		String goodName = String.valueOf(jsObj.optInt("gamemoney"));//个数
		String roleid = String.valueOf(jsObj.optInt("roleid"));
		String gameOrder = jsObj.optString("gameorder");
		int price = jsObj.optInt("ordermoney");//分
		String amount = String.valueOf(price / 100.0);

		Log.e(TAG, "roleid=" + roleid+",goodName="+goodName+",gameOrder="+gameOrder+",amount="+amount);
		FWUtil.pay(this, roleid, goodName, gameOrder, amount);
	}
	/***聚宝支付***************end*************************************/
	/**
	 * 微信支付
	 */
	private void doWXPay(JSONObject jsObj) {
		Log.e(TAG, jsObj.toString());
		try {
			String str = jsObj.getString("sign");
			Log.e(TAG, str);

			String[] strs = str.split("\\|");
			Log.e(TAG, strs.length + "");

			WXUtil.pay(api, Constants.APP_ID, Constants.SHOP_ID, strs[2], "Sign=WXPay", strs[1], strs[3], strs[0]);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Same field mapping as doWXPay, but only JSONException is caught here; a short "sign"
	 * string's exception is caught by the dispatcher instead.
	 */
	private void payPmd(JSONObject jsObj) {
		Log.e(TAG, jsObj.toString());
		try {
			String str = jsObj.getString("sign");
			Log.e(TAG, str);

			String[] strs = str.split("\\|");
			Log.e(TAG, strs.length + "");

			WXUtil.pay(api, Constants.APP_ID, Constants.SHOP_ID, strs[2], "Sign=WXPay", strs[1], strs[3], strs[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重启，重新加载资源
	 */
	private void doWXRestart(JSONObject jsObj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		try {
			builder.setMessage(jsObj.getString("desc"));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		try {
			if (null != jsObj.getString("confirm") && !jsObj.getString("confirm").equals("")) {
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (null != MahjongActivity.this && !MahjongActivity.this.isFinishing()) {
							showLoadingDialog(false);
						}
						Constants.gameEngine.game_engine_onStop();

						new Handler().postDelayed(new Runnable() {
							public void run() {
								isGameStarted = false;
								Constants.gameEngine = new EgretGameEngine();
								enterGame();
							}
						}, 2500);
					}
				});
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		try {
			if (null != jsObj.getString("cancel") && !jsObj.getString("cancel").equals("")) {
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		builder.setCancelable(false);
		builder.create().show();
	}


	/**
	 * Sticky, so a result posted before registration is still delivered when onCreate registers.
	 * The entry delay is 2000 ms minus the time since the last forced config reload, floored at 0.
	 * A reload at T whose result arrives at T+500 waits 1500 ms, while at first launch
	 * mGetConfigTime is 0 and entry is immediate.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
	public void handleEvent(UpdateResultEvent event){
		Log.e(TAG, "handleEvent:" + event.toString());

		gameId = event.gameId;
		loaderUrl = event.codeUrl;
		updateUrl = event.updateUrl;

		if (isCanEnterGame){
			//动画已经完成，准备启动游戏
			Log.e(TAG, "动画已经完成，马上进入游戏");
			long tempTime = 2000L - (System.currentTimeMillis() - mGetConfigTime);
			if (tempTime < 0){
				tempTime = 0;
			}
			Log.e(TAG, "重启太快了，需要休息 "+tempTime + " 毫秒");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mGetConfigTime = 0L;
					enterGame();
				}
			}, tempTime);

		}else{
			//动画尚未完成，准备延时启动
			long delay = animContinueTime - (System.currentTimeMillis() - animStartTime);
			Log.e(TAG, "动画未完成，延时" + delay + "毫秒后进入游戏");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (null != MahjongActivity.this && !MahjongActivity.this.isFinishing()) {
						enterGame();
					}
				}
			}, delay);
		}
	}


	@Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
	public void handleEvent(ApkUpdateEvent event){
		Log.e(TAG, event.toString());

		Intent intent = new Intent(MahjongActivity.this, VersionUpdateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("version", event.version);
		bundle.putString("newVersion", event.newVersion);
		bundle.putString("downUrl", event.downUrl);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
	public void handleEvent(GetRemoteConfigFailEvent event){
		Log.e(TAG, "获取网络配置失败，是否重试：" + event.isReTry);

		if (event.isReTry){

			Intent intent = new Intent(MahjongActivity.this, UpdateService.class);
			intent.setAction("action_get_config");
			startService(intent);

		}else{

			if (isCanEnterGame){
				//动画已经完成，马上弹窗提示
				Log.e(TAG, "动画已经完成，马上弹窗提示");
				showReGetConfigDialog();
			}else{

				//动画尚未完成，延时弹窗提示
				long delay = animContinueTime - (System.currentTimeMillis() - animStartTime);
				Log.e(TAG, "动画未完成，延时" + delay + "毫秒后弹窗提示");
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (null != MahjongActivity.this && !MahjongActivity.this.isFinishing()) {
							showReGetConfigDialog();
						}
					}
				}, delay);
			}

		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
	public void handleEvent(GetRemoteConfigSuccessEvent event){
	}

	/**
	 * The dialog has a single button and cannot be dismissed any other way. Pressing it shows the
	 * loading dialog and restarts the config fetch, whose outcome comes back as one of the events
	 * handled above.
	 */
	private void showReGetConfigDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("请检查网络是否可用，点击确定重新连接服务器")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (null != MahjongActivity.this && !MahjongActivity.this.isFinishing()) {
							showLoadingDialog(false);
						}

						Intent intent = new Intent(MahjongActivity.this, UpdateService.class);
						intent.setAction("action_get_config");
						startService(intent);
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Shape of the handler that setInterfaces passes to the engine's setRuntimeInterface; it
	 * receives each JSON string the game sends on "sendToNative".
	 */
	private interface IRuntimeInterface {
		void callback(String message);
	}

	/**
	 * Only true acts: the engine is stopped and the activity finishes, which leads to onDestroy
	 * killing the process. false leaves the game running.
	 */
	private void isExitGame(boolean b) {
		try {
			if (b) {
				Constants.gameEngine.game_engine_onStop();
				finish();
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * //通话状态
	 */
	class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(
				int state,
				String incomingNumber) {
			String callState = "";
			switch (state) {
				case TelephonyManager.CALL_STATE_OFFHOOK:
					callState = "callConnected";
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					callState = "callDialing";
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					callState = "callDisconnected";
					break;
			}
			if (!"".equals(callState) && null != Constants.gameEngine) {
				JSONObject msg = new JSONObject();
				try {
					msg.put("cmd", "callState");
					msg.put("code", 0);

					JSONObject objData = new JSONObject();
					objData.put("callstate", callState);

					msg.put("data", objData);

					Log.e(TAG, msg.toString());

					//回调给Egret游戏
					Constants.gameEngine.callEgretInterface("sendToJs", msg.toString());

				} catch (Exception e) {
					Log.e(TAG, "", e);
				}

			}
		}
	}
}
