// Stand-in for EasyPermissions, which no registry here serves: a dialog whose button opens the app's
// settings page.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Settings open without a result here, unlike EasyPermissions, which reports their return to
 * onActivityResult.
 */
public class AppSettingsDialog {

	private final Activity mActivity;

	private AppSettingsDialog(Activity activity) {
		mActivity = activity;
	}

	public void show() {
		new AlertDialog.Builder(mActivity)
				.setMessage("应用缺少必要的权限，请在设置中打开")
				.setPositiveButton("设置", (dialog, which) -> mActivity.startActivity(new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mActivity.getPackageName(), null))))
				.setNegativeButton("取消", null)
				.show();
	}

	public static class Builder {

		private final Activity mActivity;

		public Builder(Activity activity) {
			mActivity = activity;
		}

		public AppSettingsDialog build() {
			return new AppSettingsDialog(mActivity);
		}
	}
}
