package com.amazon.ags.api.leaderboards;
// SKELETON
public class GetPlayerScoreResponse {
	public boolean isError() { return true; }
	public long getScoreValue() { return 0; }
	public int getRank() { return -1; }
}
