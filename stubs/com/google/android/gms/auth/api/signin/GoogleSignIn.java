// Stand-in for Google Play services, which can't be had here. The sign-in page's result carries the
// account's id and id token; the last signed-in account is kept until signOut. Its id token lasts an hour.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

	public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_ID_TOKEN = "idToken";
	/** No account in the page's result: signed in was none. */
	public static final int SIGN_IN_CANCELLED = 12501;

	static GoogleSignInAccount sLastAccount;

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (null == data || null == data.getStringExtra(EXTRA_ID)) {
			return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
		}
		sLastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN));
		return new Task<>(sLastAccount, null);
	}
}
