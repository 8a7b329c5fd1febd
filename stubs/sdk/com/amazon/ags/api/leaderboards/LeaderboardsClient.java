package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of Amazon GameCircle's leaderboards client: keeps each board's best score of the one
 * local player, who is therefore first on every board he has a score on. Overlays show nothing:
 * the boards asked for are recorded in shownOverlays.
 */
public class LeaderboardsClient {
	private final AmazonGamesClient client;
	private final Map<String, Long> best = new HashMap<String, Long>();
	public final List<String> shownOverlays = new ArrayList<String>();

	public LeaderboardsClient(AmazonGamesClient client) {
		this.client = client;
	}

	public synchronized void submitScore(String leaderboardId, long score) {
		Long old = best.get(leaderboardId);
		if (client.isReady() && (old == null || score > old))
			best.put(leaderboardId, score);
	}

	public synchronized void showLeaderboardOverlay(String leaderboardId) {
		shownOverlays.add(leaderboardId);
	}

	public synchronized AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String leaderboardId, LeaderboardFilter filter) {
		Long score = client.isReady() ? best.get(leaderboardId) : null;
		return new AGResponseHandle<GetPlayerScoreResponse>(score == null ? new GetPlayerScoreResponse(true, 0, -1) : new GetPlayerScoreResponse(false, score, 1));
	}
}
