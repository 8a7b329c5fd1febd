package com.amazon.ags.api.profiles;
// SKELETON
public class RequestPlayerProfileResponse {
	public boolean isError() { return true; }
	public Player getPlayer() { return null; }
}
