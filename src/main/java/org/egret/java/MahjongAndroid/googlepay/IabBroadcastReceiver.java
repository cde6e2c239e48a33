/*
 * Forwards every broadcast it receives to the listener given at construction. It ignores the
 * intent, so the filter it is registered with decides what triggers it.
 */
package org.egret.java.MahjongAndroid.googlepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the Play Store's "purchases updated" broadcast to its listener. */
public class IabBroadcastReceiver extends BroadcastReceiver {

	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With a null listener the receiver does nothing.
		if (null != mListener) {
			mListener.receivedBroadcast();
		}
	}
}
