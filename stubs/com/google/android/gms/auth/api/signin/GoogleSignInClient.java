// Stand-in for Google Play services, which can't be had here: the sign-in page is Play services' own,
// asked for by action. A silent sign-in can't get a new id token here, so it fails once the kept one has expired.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	/** No account with a valid id token: the user must sign in on the sign-in page. */
	public static final int SIGN_IN_REQUIRED = 4;
	public static final long ID_TOKEN_LIFETIME = 60 * 60 * 1000;

	private final GoogleSignInOptions mOptions;

	GoogleSignInClient(GoogleSignInOptions options) {
		mOptions = options;
	}

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms")
				.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, mOptions.serverClientId);
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.sLastAccount;
		if (null == account || SystemClock.elapsedRealtime() - account.mSignedInAt >= ID_TOKEN_LIFETIME) {
			return new Task<>(null, new ApiException(SIGN_IN_REQUIRED));
		}
		return new Task<>(account, null);
	}

	public Task<Void> signOut() {
		GoogleSignIn.sLastAccount = null;
		return new Task<>(null, null);
	}
}
