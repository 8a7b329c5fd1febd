package com.amazon.inapp.purchasing;
// SKELETON
public class GetUserIdResponse {
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }
	public String getRequestId() { return null; }
	public GetUserIdRequestStatus getUserIdRequestStatus() { return null; }
}
