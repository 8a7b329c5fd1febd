package com.amazon.ags.api.profiles;
// SKELETON
public class Player {
	public String getPlayerId() { return null; }
}
