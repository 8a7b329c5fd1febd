package com.facebook;

/**
 * Stand-in of the Facebook SDK's FacebookOperationCanceledException: the user cancelled.
 */
public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
