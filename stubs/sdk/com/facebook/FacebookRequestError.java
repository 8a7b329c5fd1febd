package com.facebook;
// SKELETON
public class FacebookRequestError {
	public FacebookRequestError(int errorCode, String errorType, String errorMessage) {}
	public String getErrorMessage() { return null; }
}
