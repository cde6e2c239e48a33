// Stand-in for Google Play services, which can't be had here: a finished task, its result or its failure.
package com.google.android.gms.tasks;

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
}
