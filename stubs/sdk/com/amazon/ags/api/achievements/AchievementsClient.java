package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AmazonGamesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of Amazon GameCircle's achievements client: keeps the local player's progress (percent)
 * of each achievement, which never goes back. The overlay shows nothing: each showing is counted.
 */
public class AchievementsClient {
	private final AmazonGamesClient client;
	public final Map<String, Float> progress = new HashMap<String, Float>();
	public int overlaysShown = 0;

	public AchievementsClient(AmazonGamesClient client) {
		this.client = client;
	}

	public synchronized void updateProgress(String achievementId, float percentComplete) {
		Float old = progress.get(achievementId);
		if (client.isReady() && (old == null || percentComplete > old))
			progress.put(achievementId, percentComplete);
	}

	public synchronized void showAchievementsOverlay() {
		overlaysShown++;
	}
}
