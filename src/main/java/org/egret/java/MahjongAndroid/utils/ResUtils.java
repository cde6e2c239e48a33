package org.egret.java.MahjongAndroid.utils;

import android.content.Context;

public class ResUtils {

	/** A resource's id by its type ("drawable", ...) and name, 0 when there is none. */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
