package com.amazon.ags.api;

/** Stand-in of Amazon GameCircle's response callback. */
public interface AGResponseCallback<T> {
	void onComplete(T response);
}
