// Stand-in for EasyPermissions, which no registry here serves: runtime permissions with a rationale
// dialog and callbacks.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

	public interface PermissionCallbacks {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public interface RationaleCallbacks {
		void onRationaleAccepted(int requestCode);

		void onRationaleDenied(int requestCode);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (context.checkPermission(perm, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Shows the rationale; on its OK the system is asked, on its cancel the permissions count as denied. */
	public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
		new AlertDialog.Builder(activity)
				.setMessage(rationale)
				.setCancelable(false)
				.setPositiveButton("确定", (dialog, which) -> {
					if (activity instanceof RationaleCallbacks) {
						((RationaleCallbacks) activity).onRationaleAccepted(requestCode);
					}
					activity.requestPermissions(perms, requestCode);
				})
				.setNegativeButton("取消", (dialog, which) -> {
					if (activity instanceof RationaleCallbacks) {
						((RationaleCallbacks) activity).onRationaleDenied(requestCode);
					}
					if (activity instanceof PermissionCallbacks) {
						((PermissionCallbacks) activity).onPermissionsDenied(requestCode, Arrays.asList(perms));
					}
				})
				.show();
	}

	/**
	 * Tells each receiver which permissions were granted and denied; when all were granted, runs its
	 * method marked @AfterPermissionGranted(requestCode).
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
			Object... receivers) {
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			(grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
		}
		for (Object receiver : receivers) {
			if (receiver instanceof PermissionCallbacks) {
				if (!granted.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
				}
				if (!denied.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
				}
			}
			if (denied.isEmpty()) {
				runAnnotatedMethods(receiver, requestCode);
			}
		}
	}

	private static void runAnnotatedMethods(Object receiver, int requestCode) {
		for (Method method : receiver.getClass().getDeclaredMethods()) {
			AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
			if (null != annotation && annotation.value() == requestCode) {
				try {
					method.setAccessible(true);
					method.invoke(receiver);
				} catch (Exception e) {
					Log.e("EasyPermissions", method.getName(), e);
				}
			}
		}
	}

	/** Whether the system will no longer ask for one of the permissions ("never ask again"). */
	public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
		for (String perm : perms) {
			if (!activity.shouldShowRequestPermissionRationale(perm)) {
				return true;
			}
		}
		return false;
	}
}
