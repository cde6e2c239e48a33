// Stand-in for Google Play services, which can't be had here: the sign-in page is Play services' own,
// asked for by action.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	private final GoogleSignInOptions mOptions;

	GoogleSignInClient(GoogleSignInOptions options) {
		mOptions = options;
	}

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms")
				.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, mOptions.serverClientId);
	}

	public Task<Void> signOut() {
		GoogleSignIn.sLastAccount = null;
		return new Task<>(null, null);
	}
}
