package org.egret.java.MahjongAndroid;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONObject;

public class Constants {
	public static EgretGameEngine gameEngine;

	/** 72: Google sign-in; the shipped build signs in with WeChat. */
	public static int PLAT_ID = 1;
	// WeChat's app id and merchant id: placeholders, the release build sets the real ones
	public static String APP_ID = "wx0000000000000000";
	public static String SHOP_ID = "0000000000";

	/** The "default" object of the remote config. */
	public static JSONObject BUNDLE_DATA;
	/** Battery level in percent, kept by BatteryChangeReceiver. */
	public static int battery = 100;
}
