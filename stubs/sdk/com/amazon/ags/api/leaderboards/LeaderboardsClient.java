package com.amazon.ags.api.leaderboards;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.constants.LeaderboardFilter;
// SKELETON
public class LeaderboardsClient {
	public void submitScore(String leaderboardId, long score) {}
	public void showLeaderboardOverlay(String leaderboardId) {}
	public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String leaderboardId, LeaderboardFilter filter) { return null; }
}
