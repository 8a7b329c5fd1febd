package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

/** Stand-in of Amazon GameCircle's response handle: hands its response to the callback on the main looper. */
public class AGResponseHandle<T> {
	private final T response;

	public AGResponseHandle(T response) {
		this.response = response;
	}

	public void setCallback(final AGResponseCallback<T> callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(response));
	}
}
