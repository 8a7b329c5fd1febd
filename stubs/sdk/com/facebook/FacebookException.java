package com.facebook;

/**
 * Stand-in of the Facebook SDK's FacebookException: an error a dialog or call reports.
 */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
