/*
 * Builds its screen in code from the version, newVersion and downUrl extras. A centred column
 * shows both versions as text above a button. The button fires an ACTION_VIEW intent for downUrl,
 * so whichever app handles that link does the download.
 */
package org.egret.java.MahjongAndroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Tells of a newer app version; its button hands the download to the system. */
public class VersionUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String downUrl = intent.getStringExtra("downUrl");

		TextView message = new TextView(this);
		// A missing extra shows as the text "null", because string concatenation turns a null into
		// that word.
		message.setText("当前版本：" + intent.getStringExtra("version") + "\n最新版本：" + intent.getStringExtra("newVersion"));
		Button update = new Button(this);
		update.setText("立即更新");
		update.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl))));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(message);
		layout.addView(update);
		setContentView(layout);
	}
}
