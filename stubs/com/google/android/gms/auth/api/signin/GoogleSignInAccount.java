// Stand-in for Google Play services, which can't be had here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String mId;
	private final String mIdToken;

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
