package com.amazon.ags.api;
// SKELETON
public class AGResponseHandle<T> {
	public void setCallback(AGResponseCallback<T> callback) {}
}
