package com.facebook;

/**
 * Stand-in of the Facebook SDK's FacebookRequestError: a failed request's code, type and message.
 */
public class FacebookRequestError {
	private final String errorMessage;

	public FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
