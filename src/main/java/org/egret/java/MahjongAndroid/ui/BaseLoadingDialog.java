/*
 * Base for the loading dialogs. It gives a dialog with a black, untitled fullscreen theme.
 * createSplashView makes the splash image scaled to fill the view, with the edges cropped.
 */
package org.egret.java.MahjongAndroid.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.gamelaoyou.lyhnmj.R;

/** A full-screen dialog over the game while it loads. */
public class BaseLoadingDialog extends Dialog {

	public BaseLoadingDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	protected ImageView createSplashView() {
		ImageView splash = new ImageView(getContext());
		splash.setImageResource(R.drawable.splash);
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return splash;
	}
}
