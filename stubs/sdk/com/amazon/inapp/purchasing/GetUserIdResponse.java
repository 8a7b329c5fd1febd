package com.amazon.inapp.purchasing;

/**
 * Stand-in of the Amazon Appstore answer to a user ID request.
 */
public class GetUserIdResponse {
	public enum GetUserIdRequestStatus { SUCCESSFUL }

	private final String requestId;
	private final GetUserIdRequestStatus status;

	GetUserIdResponse(String requestId, GetUserIdRequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId() { return requestId; }
	public GetUserIdRequestStatus getUserIdRequestStatus() { return status; }
}
