/*
 * Turns each battery broadcast's level and scale extras into a percentage kept in
 * Constants.battery.
 */
package org.egret.java.MahjongAndroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (scale > 0) {
			// Integer division: level 37 of scale 50 gives 74. A scale of 0 skips the update and
			// avoids dividing by zero.
			Constants.battery = level * 100 / scale;
		}
	}
}
