/*
 * Robolectric tests that drive MahjongActivity end to end through the same interface the game
 * uses. start serves a folder over local HTTP with MahjongStart.serve, launches the activity and
 * runs host turns until Constants.gameEngine is set. send passes a JSON command to the engine's
 * sendToNative, and the replies the app gives the game collect in the static
 * EgretGameEngine.messages list, which last() reads. Dialogs, started intents and toasts are read
 * back through Robolectric shadows. Because the engine, bundle data, platform id, message list and
 * EventBus are static, setUp and tearDown reset them around every test.
 */
package org.egret.java.MahjongAndroid;

import static org.egret.java.MahjongAndroid.MahjongStart.pumpUntil;
import static org.egret.java.MahjongAndroid.MahjongStart.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.egret.java.MahjongAndroid.ui.LoadingAnimDialog;
import org.egret.java.MahjongAndroid.ui.LoadingDefaultDialog;
import org.egret.java.MahjongAndroid.ui.croper.Crop;
import org.egret.java.MahjongAndroid.ui.croper.CropImageActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MahjongActivityTest {

	/**
	 * Robolectric's application, used to grant permissions, register installed packages, send
	 * broadcasts and reach system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured before any test changes it, so tearDown can undo the PLAT_ID = 72 switch made by
	 * the Google login test.
	 */
	private final int platId = Constants.PLAT_ID;
	private HttpServer server;
	private ActivityController<MahjongActivity> controller;
	private MahjongActivity activity;
	/**
	 * Static list shared by every test, so setUp clears it; otherwise last() could read a reply
	 * left by an earlier test.
	 */
	private final List<String> messages = EgretGameEngine.messages;

	@Before
	public void setUp() {
		// Resets static state. If gameEngine were still set from an earlier test, the pumpUntil in
		// start would return before the new activity entered the game, and a leftover sticky event
		// could reach the new activity.
		EventBus.getDefault().removeAllStickyEvents();
		messages.clear();
		Constants.gameEngine = null;
		Constants.BUNDLE_DATA = null;
	}

	@After
	public void tearDown() {
		// A test that already destroyed the activity itself sets controller to null to avoid a
		// second destroy.
		if (null != controller) {
			controller.pause().stop().destroy();
		}
		// Runs work the destroy posted before the server goes away.
		shadowOf(Looper.getMainLooper()).idle();
		if (null != server) {
			// serve binds the fixed port 18080, so leaving a server up would make the next test's
			// bind fail.
			server.stop(0);
		}
		Constants.PLAT_ID = platId;
	}

	/** Serves the folder as the config server and launches the app until the game is entered. */
	private void start(File root, Intent intent) throws Exception {
		// A null root means no server at all, so the app's config fetch fails; the retry test
		// relies on this.
		server = null == root ? null : serve(root);
		controller = Robolectric.buildActivity(MahjongActivity.class, intent).setup();
		activity = controller.get();
		// pumpUntil stops after 100 turns without failing, so tests where the game is not entered
		// assert on gameEngine themselves.
		pumpUntil(activity, () -> null != Constants.gameEngine);
	}

	private void startGame() throws Exception {
		// Serves the repository folder stubs/server, whose config.json the app fetches at launch.
		start(new File("stubs/server"), new Intent());
	}

	/** The game's call; what the app does at once has been done on return. */
	private void send(String message) throws Exception {
		Constants.gameEngine.call("sendToNative", message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Throws when no reply has arrived yet, so replies that come later need a pumpUntil first.
	 */
	private JSONObject last() throws Exception {
		return new JSONObject(messages.get(messages.size() - 1));
	}

	/**
	 * The most recently created alert dialog, which may already be dismissed.
	 */
	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private void click(int button) {
		dialog().getButton(button).performClick();
		// Idles so work posted by the button's handler has run before the test checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		// Robolectric removes the intent it returns, so consecutive calls see successive starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startEntersTheGameAndInitEndsTheLoadingScreen() throws Exception {
		startGame();
		// Entering the game leaves the loading dialog up; only the init reply dismisses it.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDefaultDialog && loading.isShowing());
		assertNotNull(Constants.gameEngine.game_engine_get_view().getParent());
		// The engine's first log line carries the launch options, including the gameId taken from
		// the served config.
		assertTrue(ShadowLog.getLogsForTag("EgretGameEngine").get(0).msg.contains("egret.runtime.gameId=lyhnmj"));

		// init first shows a dialog about permissions and sends nothing. The host turns in
		// pumpUntil press its positive button and grant the requested permissions, and only then
		// does the init reply arrive.
		send("{cmd:'init'}");
		assertTrue(dialogMessage().contains("权限"));
		assertTrue(messages.isEmpty());
		pumpUntil(activity, () -> !messages.isEmpty());
		JSONObject init = last().getJSONObject("data");
		assertEquals("lyhnmj", init.getJSONObject("bundleInfo").getString("gameId"));
		// zipmd5 and appTag are checked against the values in the served config.
		assertEquals("0f1e2d3c4b5a69788796a5b4c3d2e1f0.zip", init.getString("zipmd5"));
		assertEquals("default", init.getString("appTag"));
		assertFalse(loading.isShowing());
	}

	@Test
	public void loadingTypeTwoShowsTheTurningIndicator() throws Exception {
		// The metadata is changed before launch because the activity reads LOADING_TYPE when it
		// starts; value 2 selects LoadingAnimDialog instead of LoadingDefaultDialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt("LOADING_TYPE", 2);
		startGame();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingAnimDialog);
	}

	@Test
	public void aFailedConfigIsRetriedOnceThenTheDialogFetchesAgain() throws Exception {
		start(null, new Intent());
		assertNull(Constants.gameEngine);
		// Two UpdateService log entries: the first fetch and its single retry. After the retry the
		// app gives up and shows the network dialog.
		assertEquals(2, ShadowLog.getLogsForTag("UpdateService").size());
		assertTrue(dialogMessage().contains("请检查网络"));
		// The server comes up only now, so the fetch triggered by the negative button is the one
		// that succeeds.
		server = serve(new File("stubs/server"));
		click(DialogInterface.BUTTON_NEGATIVE);
		pumpUntil(activity, () -> null != Constants.gameEngine);
		assertNotNull(Constants.gameEngine);
	}

	@Test
	public void aNewerVersionOpensTheUpdateScreen() throws Exception {
		File root = Files.createTempDirectory("config").toFile();
		// versionCode 2 is newer than the running app's version, so the app opens the update
		// screen and never creates an engine.
		Files.write(new File(root, "config.json").toPath(),
				"{default:{gameId:'lyhnmj',versionCode:2,versionName:'2.0',apkUrl:'http://127.0.0.1:18080/2.apk'}}".getBytes());
		start(root, new Intent());
		assertNull(Constants.gameEngine);
		Intent update = nextStarted();
		VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class, update).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// The first child of the update screen's layout shows both version names; the second child
		// opens the apkUrl from the config.
		assertEquals("当前版本：1.0\n最新版本：2.0", ((TextView) layout.getChildAt(0)).getText().toString());
		layout.getChildAt(1).performClick();
		assertEquals("http://127.0.0.1:18080/2.apk", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void restartStopsTheEngineAndEntersTheGameWithANewOne() throws Exception {
		startGame();
		EgretGameEngine first = Constants.gameEngine;
		// The game supplies the dialog text and button labels.
		String restart = "{cmd:'restart',data:{desc:'重新加载',confirm:'y',cancel:'n'}}";
		send(restart);
		// Pressing negative dismisses the dialog without restarting, which is why the restart is
		// sent a second time.
		click(DialogInterface.BUTTON_NEGATIVE);
		send(restart);
		assertEquals("重新加载", dialogMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		// Confirming stops the old engine before the new one is built.
		assertTrue(ShadowLog.getLogsForTag("EgretGameEngine").stream().anyMatch(log -> log.msg.equals("game_engine_onStop")));
		pumpUntil(activity, () -> first != Constants.gameEngine);
		assertNotNull(Constants.gameEngine.game_engine_get_view().getParent());
		// One game_engine_init log per engine: the first launch and the restart.
		assertEquals(2, ShadowLog.getLogsForTag("EgretGameEngine").stream().filter(log -> log.msg.startsWith("game_engine_init")).count());
	}

	@Test
	public void getConfigFetchesTheConfigAgainAndReentersTheGame() throws Exception {
		startGame();
		EgretGameEngine first = Constants.gameEngine;
		// With force false the app asks first, and the positive button fetches the config again
		// and enters the game with a fresh engine.
		send("{cmd:'getConfig',data:{force:false}}");
		assertEquals("游戏更新", dialogMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		pumpUntil(activity, () -> null != Constants.gameEngine && first != Constants.gameEngine);
		EgretGameEngine second = Constants.gameEngine;
		assertNotNull(second.game_engine_get_view());

		// With force true and a configUrl, no dialog is shown. The update service is started at
		// once with the URL as key_config_url, and gameEngine has already been replaced when send
		// returns.
		send("{cmd:'getConfig',data:{force:true,configUrl:'http://127.0.0.1:18080/config.json'}}");
		// peek leaves the service queued, so the host turns in the following pumpUntil still run
		// it.
		assertEquals("http://127.0.0.1:18080/config.json", shadowOf(activity).peekNextStartedService().getStringExtra("key_config_url"));
		EgretGameEngine third = Constants.gameEngine;
		assertNotSame(second, third);
		// The replacing engine exists at once but gets its view only after the fetch completes.
		pumpUntil(activity, () -> null != third.game_engine_get_view());
		assertNotNull(third.game_engine_get_view().getParent());
	}

	@Test
	public void updateCfgKeepsTheNewBundleConfig() throws Exception {
		startGame();
		// The config arrives as a JSON string inside the command. It becomes BUNDLE_DATA and is
		// saved in the files directory under the key "default".
		send("{cmd:'updateCfg',data:{config:'{gameId:\\'next\\'}'}}");
		assertEquals("next", Constants.BUNDLE_DATA.getString("gameId"));
		assertEquals("{\"default\":{\"gameId\":\"next\"}}", new String(Files.readAllBytes(app.getFileStreamPath("config.json").toPath())));
		// A config that does not parse leaves the previous BUNDLE_DATA in place.
		send("{cmd:'updateCfg',data:{config:'{broken'}}");
		assertEquals("next", Constants.BUNDLE_DATA.getString("gameId"));
	}

	@Test
	public void backAsksTheGameAndExitGameEndsTheApp() throws Exception {
		startGame();
		// Back does not close the activity; it asks the game with an exitGame message carrying
		// code 4.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("{\"cmd\":\"exitGame\",\"code\":4}", messages.get(messages.size() - 1));
		// The game's answer decides: data false keeps the activity, data true finishes it.
		send("{cmd:'exitGame',data:false}");
		assertFalse(activity.isFinishing());
		send("{cmd:'exitGame',data:true}");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openWebShowsThePageInTheAppOrInTheBrowser() throws Exception {
		startGame();
		// model 1 hands the URL to an ACTION_VIEW intent, while model 2 opens WebViewActivity with
		// the orientation passed as an extra.
		send("{cmd:'openWeb',data:{model:1,webUrl:'http://127.0.0.1:18080/page'}}");
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		send("{cmd:'openWeb',data:{model:2,webUrl:'http://127.0.0.1:18080/page'}}");
		Intent web = nextStarted();
		assertEquals(2, web.getIntExtra("orientation", 0));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:18080/page", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// Orientation extra 2 becomes a portrait request in WebViewActivity.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void voiceIsRecordedForTheGameAndPlayedBack() throws Exception {
		startGame();
		// Without RECORD_AUDIO, recordInit answers -1; after the grant it answers 0.
		send("{cmd:'recordInit',data:{}}");
		assertEquals(-1, last().getInt("code"));
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		send("{cmd:'recordInit',data:{}}");
		assertEquals(0, last().getInt("code"));
		// Stopping before any recordStart answers -1.
		send("{cmd:'recordStop'}");
		assertEquals(-1, last().getInt("code"));

		send("{cmd:'recordStart'}");
		assertEquals(0, last().getInt("code"));
		byte[] voice = "#!AMR\nvoice".getBytes();
		// the microphone's part
		Files.write(new File(app.getCacheDir(), "voice_record.amr").toPath(), voice);
		// recordStop returns the recorded file's bytes Base64-encoded without line breaks; the
		// test compares them with the bytes it wrote.
		send("{cmd:'recordStop'}");
		String recorded = last().getJSONObject("data").getString("voiceBase64");
		assertEquals(android.util.Base64.encodeToString(voice, android.util.Base64.NO_WRAP), recorded);

		File played = new File(app.getCacheDir(), "voice_play.amr");
		// Registers a 500 ms duration with no preparation delay for the file the app will play, so
		// the shadow player can prepare and complete.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		// recordPlay first decodes the Base64 into voice_play.amr in the cache directory, which
		// the next assertion checks.
		send("{cmd:'recordPlay',data:'" + recorded + "'}");
		assertTrue(Arrays.equals(voice, Files.readAllBytes(played.toPath())));
		// The recordPlay reply, code 0, arrives only when playback completes, after the 500 ms
		// have passed in pumped time.
		pumpUntil(activity, () -> messages.get(messages.size() - 1).contains("recordPlay"));
		assertEquals("{\"cmd\":\"recordPlay\",\"code\":0,\"data\":{}}", messages.get(messages.size() - 1));
	}

	@Test
	public void batteryAndNetStateAnswerOnceASecond() throws Exception {
		startGame();
		// Level 30 on a scale of 200 is reported to the game as 30 * 100 / 200 = 15.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
				.putExtra(BatteryManager.EXTRA_SCALE, 200));
		shadowOf(Looper.getMainLooper()).idle();
		send("{cmd:'battery'}");
		assertEquals(15, last().getJSONObject("data").getInt("battery"));
		send("{cmd:'netState'}");
		assertEquals(2, last().getJSONObject("data").getInt("netState"));
		int answered = messages.size();
		// These repeat queries come with no time passing (send only idles the looper), and the app
		// gives no reply to either.
		send("{cmd:'battery'}");
		send("{cmd:'netState'}");
		assertEquals(answered, messages.size());
	}

	@Test
	public void nativeCopyAndGetNativeBoardUseTheClipboard() throws Exception {
		startGame();
		// copyStr becomes the primary clip; getNativeBoard reads back whatever text the primary
		// clip holds, here text set by the test.
		send("{cmd:'nativeCopy',data:{copyStr:'房间 1234'}}");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("房间 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		clipboard.setPrimaryClip(ClipData.newPlainText("text", "5678"));
		send("{cmd:'getNativeBoard'}");
		assertEquals("5678", last().getJSONObject("data").getString("copyStr"));
	}

	@Test
	public void locationInfoGivesThePositionOrAsksForGps() throws Exception {
		startGame();
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled but no last known location is set, so after pumping the app answers -1.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		send("{cmd:'locationInfo'}");
		pumpUntil(activity, () -> !messages.isEmpty());
		assertEquals(-1, last().getInt("code"));

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off, the app shows a dialog. Its neutral button answers -2, and its positive
		// button opens settings for a result.
		send("{cmd:'locationInfo'}");
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(-2, last().getInt("code"));

		send("{cmd:'locationInfo'}");
		assertEquals("请打开GPS，以获得更好的游戏体验", dialogMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		// The settings screen's result is delivered after GPS is enabled and a position is set,
		// which makes the app send latitude and longitude as strings.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(34.75);
		position.setLongitude(113.62);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		pumpUntil(activity, () -> messages.get(messages.size() - 1).contains("latitude"));
		JSONObject data = last().getJSONObject("data");
		assertEquals("34.75", data.getString("latitude"));
		assertEquals("113.62", data.getString("longitude"));
	}

	@Test
	public void pickPhotoCropsTheImageToASquareOrKeepsItWhole() throws Exception {
		startGame();
		File photo = new File(app.getCacheDir(), "photo.png");
		try (OutputStream out = new FileOutputStream(photo)) {
			// A 40x20 source image, so square and whole results differ in width.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Code 1 crops the 40x20 image to a 20x20 square and code 0 keeps it at 40x20; halving
		// gives 10x10 and 20x10.
		for (int code : new int[] {1, 0}) {
			send("{cmd:'pickPhoto',code:" + code + "}");
			Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			// The picked image goes to the crop screen, whose result is then fed back to the
			// activity.
			shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
			// Only create() is needed because the cropper sets its result while being created.
			CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
			shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
			byte[] png = android.util.Base64.decode(last().getJSONObject("data").getString("imgBase64"), 0);
			Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
			// halved on the way to the game
			assertEquals(code == 1 ? 10 : 20, image.getWidth());
			assertEquals(10, image.getHeight());
		}
		send("{cmd:'pickPhoto',code:1}");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A file that does not exist makes the cropper return RESULT_ERROR, which reaches the game
		// as code 1.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo + ".gone"))));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
		assertEquals(Crop.RESULT_ERROR, shadowOf(cropper).getResultCode());
		shadowOf(activity).receiveResult(crop, Crop.RESULT_ERROR, shadowOf(cropper).getResultIntent());
		assertEquals(1, last().getInt("code"));
	}

	@Test
	public void qqGroupAndScreenSizeAndCallState() throws Exception {
		startGame();
		send("{cmd:'QQGroupInfo',data:{key:'k123'}}");
		// The QQ group key is sent on through a view intent with the mqqopensdkapi scheme.
		assertTrue(nextStarted().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") );
		send("{cmd:'native_width_height'}");
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		// The width reported to the game is the display's real width in pixels, not the window's.
		assertEquals(String.valueOf(metrics.widthPixels), last().getJSONObject("data").getString("width"));
		// No command is sent here: the app watches the call state and reports a ringing phone to
		// the game unasked.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertEquals("callDialing", last().getJSONObject("data").getString("callstate"));
	}

	@Test
	public void pauseAndResumeReachTheEngineOnceTheGameIsInitedAndDestroyUnregisters() throws Exception {
		startGame();
		// Before init, pausing and resuming do not reach the engine.
		controller.pause().resume();
		assertTrue(ShadowLog.getLogsForTag("EgretGameEngine").stream().noneMatch(log -> log.msg.equals("game_engine_onPause")));
		send("{cmd:'init'}");
		controller.pause().resume();
		assertTrue(ShadowLog.getLogsForTag("EgretGameEngine").stream().anyMatch(log -> log.msg.equals("game_engine_onPause")));
		assertTrue(ShadowLog.getLogsForTag("EgretGameEngine").stream().anyMatch(log -> log.msg.equals("game_engine_onResume")));
		// The test destroys the activity itself and clears controller so tearDown skips it.
		controller.pause().stop().destroy();
		controller = null;
		// Destroying the activity unregisters it from EventBus.
		assertFalse(EventBus.getDefault().isRegistered(activity));
	}

	@Test
	public void aLinkInTheStartIntentGoesToTheRouter() throws Exception {
		// The VIEW link in the launch intent goes to the router, which logs under the MLink tag
		// that it has no page for it.
		start(new File("stubs/server"), new Intent(Intent.ACTION_VIEW, Uri.parse("lyhnmj://room/8")));
		assertEquals("router: no page for lyhnmj://room/8", ShadowLog.getLogsForTag("MLink").get(0).msg);
	}

	/**
	 * Registers a package with the shadow package manager, so the app's installed-package checks,
	 * such as SystemUtils.isWeixinAvailable, find it.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void loginSignsInWithWeChatOrGoogle() throws Exception {
		startGame();
		send("{cmd:'login'}");
		// Without com.tencent.mm installed, login shows a dialog instead of starting the WeChat
		// request.
		assertTrue(dialogMessage().startsWith("请确认手机是否安装微信"));
		install("com.tencent.mm");
		send("{cmd:'login'}");
		assertEquals("snsapi_userinfo", nextStarted().getStringExtra("scope"));

		// Platform 72 switches login to Google sign-in.
		Constants.PLAT_ID = 72;
		send("{cmd:'login'}");
		assertTrue(dialogMessage().contains("Google Play"));
		install("com.google.android.gms");
		send("{cmd:'login'}");
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled sign-in gives a toast and sends no reply.
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		send("{cmd:'login'}");
		signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("idToken", "t1"));
		// The reply maps the sign-in result into the fields: uid and account are both the id, and
		// session is the idToken.
		assertEquals("{\"platid\":72,\"uid\":\"g1\",\"account\":\"g1\",\"session\":\"t1\"}", last().getJSONObject("data").toString());
		messages.clear();
		// Right after signing in, login replies at once with the kept session t1.
		send("{cmd:'login'}");
		assertEquals("t1", last().getJSONObject("data").getString("session"));
		// After an hour of looper time, login starts a new sign-in and replies only when its
		// result arrives, here with t2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		messages.clear();
		send("{cmd:'login'}");
		signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertTrue(messages.isEmpty());
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("idToken", "t2"));
		assertEquals("t2", last().getJSONObject("data").getString("session"));
		// After logout, login starts the sign-in activity again.
		send("{cmd:'logout'}");
		send("{cmd:'login'}");
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void payGoesToWeChatJubaoOrGooglePlay() throws Exception {
		// The package is registered before launch.
		install("com.tencent.mm");
		startGame();
		// The sign string is split at "|" into sign, nonceStr, prepayId and timeStamp, in that
		// order, and packageValue is the fixed "Sign=WXPay".
		send("{cmd:'pay',data:{payplatid:1,sign:'sign|nonce|prepay|1700000000'}}");
		Intent weChat = nextStarted();
		assertEquals("prepay nonce 1700000000 sign Sign=WXPay", weChat.getStringExtra("prepayId") + " " + weChat.getStringExtra("nonceStr")
				+ " " + weChat.getStringExtra("timeStamp") + " " + weChat.getStringExtra("sign") + " " + weChat.getStringExtra("packageValue"));
		// pay_pmd goes down the same WeChat path.
		send("{cmd:'pay_pmd',data:{payplatid:1,sign:'sign2|nonce|prepay2|1700000000'}}");
		assertEquals("prepay2", nextStarted().getStringExtra("prepayId"));

		// For payplatid 177, ordermoney 150 is passed as amount "1.5", i.e. 150 / 100.
		send("{cmd:'pay',data:{payplatid:177,roleid:7,gamemoney:60,gameorder:'o1',ordermoney:150}}");
		Intent jubao = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("1.5", jubao.getStringExtra("amount"));
		// An OK result with no data still counts as an unfinished payment and shows a toast.
		shadowOf(activity).receiveResult(jubao, Activity.RESULT_OK, null);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

		// No billing service is bound in this test, so the Google path fails, and its reply is
		// labelled "pay" with code -1 even though the command was pay_pmd.
		send("{cmd:'pay_pmd',data:{payplatid:72,appgoodid:'gold',gameorder:'o2'}}");
		assertEquals("{\"cmd\":\"pay\",\"code\":-1,\"data\":{}}", messages.get(messages.size() - 1));
	}

	/** The Play Store's billing service, as a test may register it: it answers paid. */
	private static class PaidBillingService extends IInAppBillingService.Stub {
		/**
		 * Null until consumePurchase runs; the Google Play test pumps until it is set.
		 */
		String consumed;

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle buy = new Bundle();
			// The buy intent carries the sku and payload as extras so the test can read them from
			// the activity the app starts.
			buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("buy").putExtra("sku", sku).putExtra("payload", payload), PendingIntent.FLAG_IMMUTABLE));
			return buy;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// An empty bundle: no earlier purchases.
			return new Bundle();
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed = purchaseToken;
			return 0;
		}
	}

	@Test
	public void googlePlayPaysThroughTheBillingService() throws Exception {
		PaidBillingService billing = new PaidBillingService();
		// Registers the billing bind intent, so the app's bindService call receives this object.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), billing);
		startGame();
		// pay with payplatid 72 uses the goodId as the sku and the gameOrder as the payload.
		send("{cmd:'pay',data:{payplatid:72,goodId:'gold',gameOrder:'o3'}}");
		Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("gold o3", buy.getStringExtra("sku") + " " + buy.getStringExtra("payload"));
		String purchase = "{\"productId\":\"gold\",\"purchaseToken\":\"tok\"}";
		shadowOf(activity).receiveResult(buy, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		// The reply passes the purchase JSON as paytoken and the signature as extdata.
		JSONObject data = last().getJSONObject("data");
		assertEquals(purchase + " sig", data.getString("paytoken") + " " + data.getString("extdata"));
		// The purchase is consumed after the reply, so the test pumps until the token reaches the
		// service.
		pumpUntil(activity, () -> null != billing.consumed);
		assertEquals("tok", billing.consumed);
	}

	@Test
	public void shareSendsAnImageOrAWebPageToWeChat() throws Exception {
		// A fresh server folder: the usual config.json plus a 240x60 PNG that the app downloads.
		File root = Files.createTempDirectory("server").toFile();
		Files.copy(new File("stubs/server/config.json").toPath(), new File(root, "config.json").toPath());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(240, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(new File(root, "share.png").toPath(), png.toByteArray());
		install("com.tencent.mm");
		start(root, new Intent());

		String share = "{cmd:'share',data:{title:'t',description:'d',shareImageUrl:'%s',shareImageData:'%s',webpageUrl:'%s',shareWay:'%s'}}";
		// Image URL with shareWay 0: the downloaded bytes go to WeChat unchanged, with a 120x30
		// thumbnail, to the chat scene.
		send(String.format(share, "http://127.0.0.1:18080/share.png", "", "", "0"));
		Intent weChat = nextStarted();
		assertTrue(Arrays.equals(png.toByteArray(), weChat.getByteArrayExtra("imageData")));
		Bitmap thumb = BitmapFactory.decodeByteArray(weChat.getByteArrayExtra("thumbData"), 0, weChat.getByteArrayExtra("thumbData").length);
		assertEquals(120 + "x" + 30, thumb.getWidth() + "x" + thumb.getHeight());
		assertEquals(SendMessageToWX.Req.WXSceneSession, weChat.getIntExtra("scene", -1));

		// Image given as a Base64 data URL with shareWay 1 goes to the timeline scene.
		send(String.format(share, "", "data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), 0), "", "1"));
		weChat = nextStarted();
		assertNotNull(weChat.getByteArrayExtra("imageData"));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, weChat.getIntExtra("scene", -1));

		// With only webpageUrl set, a web page is shared, and a thumbnail is still attached.
		send(String.format(share, "", "", "http://127.0.0.1:18080/page", "0"));
		weChat = nextStarted();
		assertEquals("http://127.0.0.1:18080/page", weChat.getStringExtra("webpageUrl"));
		assertNotNull(weChat.getByteArrayExtra("thumbData"));
	}
}
