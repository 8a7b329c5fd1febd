package com.facebook;
// SKELETON
public class FacebookException extends RuntimeException {
	public FacebookException(String message) { super(message); }
}
