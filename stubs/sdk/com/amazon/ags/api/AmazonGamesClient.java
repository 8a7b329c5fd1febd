package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.profiles.ProfilesClient;

import java.util.EnumSet;

/**
 * Stand-in of Amazon GameCircle's games client: a local service with one signed-in player and no
 * server. initialize starts the service (or binds it again after release) and reports it ready on
 * the main looper; release unbinds it until the next initialize; shutdown ends it and its data.
 */
public class AmazonGamesClient {
	private static AmazonGamesClient client = null;
	private volatile boolean ready = false;
	private final LeaderboardsClient leaderboards = new LeaderboardsClient(this);
	private final AchievementsClient achievements = new AchievementsClient(this);
	private final ProfilesClient profiles = new ProfilesClient(this);

	public static synchronized void initialize(Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		if (client == null)
			client = new AmazonGamesClient();
		final AmazonGamesClient c = client;
		c.ready = true;
		new Handler(Looper.getMainLooper()).post(() -> callback.onServiceReady(c));
	}

	public static synchronized void release() {
		if (client != null)
			client.ready = false;
	}

	public static synchronized void shutdown() {
		release();
		client = null;
	}

	/** Whether this client is bound: requests through a released or shut down client fail. */
	public boolean isReady() {
		return ready;
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return leaderboards;
	}

	public AchievementsClient getAchievementsClient() {
		return achievements;
	}

	public ProfilesClient getProfilesClient() {
		return profiles;
	}
}
