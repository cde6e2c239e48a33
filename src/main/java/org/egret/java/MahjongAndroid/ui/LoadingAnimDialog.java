/*
 * Builds its content in code. On the first start only, the splash sits at the bottom of a frame.
 * Above it, a centred column holds a spinning progress bar over white loading text.
 */
package org.egret.java.MahjongAndroid.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A turning progress indicator and a loading word, over the splash art at the first start. */
public class LoadingAnimDialog extends BaseLoadingDialog {

	public LoadingAnimDialog(Context context, boolean isFirst) {
		super(context);
		FrameLayout root = new FrameLayout(context);
		if (isFirst) {
			root.addView(createSplashView());
		}
		LinearLayout progress = new LinearLayout(context);
		progress.setOrientation(LinearLayout.VERTICAL);
		progress.setGravity(Gravity.CENTER);
		progress.addView(new ProgressBar(context));
		TextView word = new TextView(context);
		word.setText("加载中...");
		word.setTextColor(Color.WHITE);
		progress.addView(word);
		// Added after the splash, so it draws on top of it.
		root.addView(progress);
		setContentView(root);
	}
}
