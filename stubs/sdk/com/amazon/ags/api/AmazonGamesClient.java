package com.amazon.ags.api;
import android.app.Activity;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.profiles.ProfilesClient;
import java.util.EnumSet;
// SKELETON
public class AmazonGamesClient {
	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {}
	public static void release() {}
	public static void shutdown() {}
	public LeaderboardsClient getLeaderboardsClient() { return null; }
	public AchievementsClient getAchievementsClient() { return null; }
	public ProfilesClient getProfilesClient() { return null; }
}
