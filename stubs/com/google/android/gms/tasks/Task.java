// Stand-in for Google Play services, which can't be had here: a finished task, its result or its failure.
// A listener is called at once, as the task is already done.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {

	private final TResult mResult;
	private final Exception mException;

	public Task(TResult result, Exception exception) {
		mResult = result;
		mException = exception;
	}

	public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
		if (exceptionType.isInstance(mException)) {
			throw exceptionType.cast(mException);
		}
		if (null != mException) {
			throw new IllegalStateException(mException);
		}
		return mResult;
	}

	public TResult getResult() {
		return getResult(RuntimeException.class);
	}

	public boolean isSuccessful() {
		return null == mException;
	}

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}
}
