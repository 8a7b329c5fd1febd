package com.facebook;
// SKELETON
public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) { super(message); }
}
