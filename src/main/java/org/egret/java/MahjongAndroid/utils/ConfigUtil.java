package org.egret.java.MahjongAndroid.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ConfigUtil {

	private static final String TAG = "ConfigUtil";

	public static final String CONFIG_FILE = "config.json";

	/** The name of the game's .zip among the app's assets, "" when there is none. */
	public static String getEgretZipName(Context context) {
		try {
			for (String name : context.getAssets().list("")) {
				if (name.endsWith(".zip")) {
					return name;
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "", e);
		}
		return "";
	}

	/** Keeps the remote config in the app's files. */
	public static void saveConfig(Context context, String config) {
		try (OutputStream out = context.openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE)) {
			out.write(config.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e(TAG, "", e);
		}
	}
}
