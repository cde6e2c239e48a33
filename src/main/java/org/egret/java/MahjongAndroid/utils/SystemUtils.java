/*
 * Answers questions about the app and the device: the app's own version from the package manager,
 * values from assets/config.properties, phone identifiers, the model, the package name, and
 * whether package com.tencent.mm is installed. Methods without a Context parameter use the one
 * stored by setContext, so setContext must run first. getPropertiesByKey and getDeviceId catch
 * their failures and return "" and null instead, while the other methods let failures propagate.
 */
package org.egret.java.MahjongAndroid.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class SystemUtils {

	private static final String TAG = "SystemUtils";

	/**
	 * Context shared by every method that takes no Context parameter; it stays null until
	 * setContext runs.
	 */
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}

	/**
	 * Looks up this app's own package, so the "" fallback only covers a failed lookup.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** A value of assets/config.properties, "" when it has none. */
	public static String getPropertiesByKey(String key) {
		// The file is read again on every call. A missing or unreadable file is only logged, and
		// the lookup then returns the "" default.
		Properties properties = new Properties();
		try (InputStream in = sContext.getAssets().open("config.properties")) {
			properties.load(in);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return properties.getProperty(key, "");
	}

	/** The phone's IMEI, null when it can't be read. */
	public static String getDeviceId() {
		try {
			return ((TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return null;
		}
	}

	public static String getMac() {
		WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	public static String getBundleId() {
		return sContext.getPackageName();
	}

	public static String getDeviceBuild() {
		return Build.MODEL;
	}

	/**
	 * Only NameNotFoundException is taken as "not installed". The install helper in the tests
	 * registers this package to flip the result.
	 */
	public static boolean isWeixinAvailable() {
		try {
			sContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
