package org.egret.java.MahjongAndroid;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gamelaoyou.lyhnmj.R;

/** What the engine shows while the game loads: the splash art and a turning progress indicator. */
public class GameLoadingView extends FrameLayout {

	public GameLoadingView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.splash);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
