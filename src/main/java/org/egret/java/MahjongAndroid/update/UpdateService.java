/*
 * A start with ACTION_GET_CONFIG downloads the remote config JSON on a new thread. The service
 * then stops itself for that start. A config whose default object parses is stored in
 * Constants.BUNDLE_DATA and in the app's files. Its versionCode then decides between offering an
 * app update and naming the game code to load. Results go out as sticky EventBus events, so a
 * subscriber that registers later still gets the latest one.
 */
package org.egret.java.MahjongAndroid.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.egret.java.MahjongAndroid.Constants;
import org.egret.java.MahjongAndroid.update.events.ApkUpdateEvent;
import org.egret.java.MahjongAndroid.update.events.GetRemoteConfigFailEvent;
import org.egret.java.MahjongAndroid.update.events.GetRemoteConfigSuccessEvent;
import org.egret.java.MahjongAndroid.update.events.UpdateResultEvent;
import org.egret.java.MahjongAndroid.utils.ConfigUtil;
import org.egret.java.MahjongAndroid.utils.SPUtil;
import org.egret.java.MahjongAndroid.utils.SystemUtils;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.greenrobot.event.EventBus;

/** Fetches the remote config on a worker thread and posts what it says as sticky events. */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";

	public static final String ACTION_GET_CONFIG = "action_get_config";
	public static final String KEY_CONFIG_URL = "key_config_url";

	/** Whether the last fetch failed once already: a failure is retried once. */
	private static boolean sFailedOnce = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent && ACTION_GET_CONFIG.equals(intent.getAction())) {
			String url = intent.getStringExtra(KEY_CONFIG_URL);
			if (null == url) {
				// With no URL given, the PACKAGE_CONFIG property is used with the current time in
				// whole seconds added as v. The URL therefore changes from one second to the next.
				url = SystemUtils.getPropertiesByKey("PACKAGE_CONFIG") + "?v=" + (System.currentTimeMillis() / 1000);
			}
			final String configUrl = url;
			new Thread(() -> {
				getConfig(configUrl);
				// stopSelf with this start's id stops the service only if no later start has come
				// in.
				stopSelf(startId);
			}).start();
		}
		// Not sticky: if the process is killed, the system won't restart the service to repeat the
		// fetch.
		return START_NOT_STICKY;
	}

	private void getConfig(String configUrl) {
		EventBus bus = EventBus.getDefault();
		try {
			JSONObject config = new JSONObject(fetch(configUrl));
			// Parsing and the default object are both checked before any state changes. A config
			// without default therefore leaves BUNDLE_DATA as it was.
			JSONObject bundle = config.getJSONObject("default");
			// A success resets the count, so the next failure again asks for a retry.
			sFailedOnce = false;
			Constants.BUNDLE_DATA = bundle;
			ConfigUtil.saveConfig(this, config.toString());
			bus.postSticky(new GetRemoteConfigSuccessEvent());
			// A missing versionCode reads as 0 here.
			if (bundle.optInt("versionCode") > SystemUtils.getVersionCode(this)) {
				bus.postSticky(new ApkUpdateEvent(SystemUtils.getVersionName(this),
						bundle.optString("versionName"), bundle.optString("apkUrl")));
			} else {
				String codeUrl = bundle.optString("codeUrl");
				// The code URL is saved only on the path that enters the game.
				SPUtil.setLastCodeUrl(this, codeUrl);
				bus.postSticky(new UpdateResultEvent(bundle.optString("gameId"), codeUrl, bundle.optString("updateUrl")));
			}
		} catch (Exception e) {
			Log.e(TAG, "getConfig " + configUrl, e);
			// The flag alternates. The first failure posts isReTry true and sets sFailedOnce. The
			// second posts false and clears it, so a third failure asks for a retry again.
			bus.postSticky(new GetRemoteConfigFailEvent(!sFailedOnce));
			sFailedOnce = !sFailedOnce;
		}
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Ten-second connect and read timeouts turn an unresponsive server into a fail event.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service: binding returns no interface.
		return null;
	}
}
