package com.android.trivialdrivesample.util;
// SKELETON
public class IabResult {
	public IabResult(int response, String message) {}
	public int getResponse() { return 0; }
	public String getMessage() { return null; }
	public boolean isSuccess() { return false; }
	public boolean isFailure() { return true; }
}
