/*
 * Stores the game code's URL from the latest config in the app's private preferences file "egret",
 * so a later launch can read it back.
 */
package org.egret.java.MahjongAndroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

	private static final String KEY_LAST_CODE_URL = "last_code_url";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("egret", Context.MODE_PRIVATE);
	}

	/** The game code's URL from the last config, "" before the first. */
	public static String getLastCodeUrl(Context context) {
		return preferences(context).getString(KEY_LAST_CODE_URL, "");
	}

	public static void setLastCodeUrl(Context context, String codeUrl) {
		// apply() changes the in-memory value at once and writes it to disk in the background.
		preferences(context).edit().putString(KEY_LAST_CODE_URL, codeUrl).apply();
	}
}
