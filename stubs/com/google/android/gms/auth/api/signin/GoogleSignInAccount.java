// Stand-in for Google Play services, which can't be had here.
package com.google.android.gms.auth.api.signin;

import android.os.SystemClock;

public class GoogleSignInAccount {

	private final String mId;
	private final String mIdToken;
	/** When the id token was given, on the elapsed-time clock. */
	final long mSignedInAt = SystemClock.elapsedRealtime();

	GoogleSignInAccount(String id, String idToken) {
		mId = id;
		mIdToken = idToken;
	}

	public String getId() {
		return mId;
	}

	public String getIdToken() {
		return mIdToken;
	}
}
