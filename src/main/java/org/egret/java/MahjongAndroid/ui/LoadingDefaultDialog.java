/*
 * Shows only the splash image. It fades from transparent to opaque over animContinueTime
 * milliseconds.
 */
package org.egret.java.MahjongAndroid.ui;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/** The splash art, faded in over the given time. */
public class LoadingDefaultDialog extends BaseLoadingDialog {

	public LoadingDefaultDialog(Context context, long animContinueTime) {
		super(context);
		ImageView splash = createSplashView();
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(animContinueTime);
		splash.startAnimation(fadeIn);
		setContentView(splash);
	}
}
