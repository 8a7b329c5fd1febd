/*
 * Connects the game to a games service for achievements and leaderboards through the IGameCenter
 * interface. The constructor chooses which features to request. initialize passes those features
 * and the callback to AmazonGamesClient, and the callback either stores the ready client in
 * agsClient or clears it. That field is the shared state: every other method acts only while it is
 * non-null and otherwise does nothing, except requestRank, which reports a failure instead.
 * requestRank chains two asynchronous requests, the local player's profile and then that player's
 * score, and passes the outcome to native code on a new thread.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.EnumSet;

public class AmazonGameCircle implements IGameCenter {
	private static String TAG = "AmazonGameCircle";
	/**
	 * Null until onServiceReady delivers a client, and null again after onServiceNotReady or
	 * destroy; isAuth reports exactly whether it is set.
	 */
	private AmazonGamesClient agsClient = null;

	public AmazonGameCircle(boolean useAchievements, boolean useLeaderboards)
	{
		// For example, (true, false) gives a set holding only Achievements, and (false, false)
		// gives an empty set.
		myGameFeatures = EnumSet.noneOf(AmazonGamesFeature.class);
		if (useAchievements) {
			myGameFeatures.add(AmazonGamesFeature.Achievements);
		}
		if (useLeaderboards) {
			myGameFeatures.add(AmazonGamesFeature.Leaderboards);
		}
	}
	
	// Callback layered onto activity
	AmazonGamesCallback callback = new AmazonGamesCallback() {
	   @Override
	   public void onServiceNotReady(AmazonGamesStatus status) {
	       // The AmazonGamesClient isn't ready to use.
	       Log.e(TAG, "Unable to use AmazonGameCircle: received onServiceNotReady event!");
	       agsClient = null;
	   }

	   @Override
	   public void onServiceReady(AmazonGamesClient amazonGamesClient) {
	       // Hold a reference to the client for later.
	       agsClient = amazonGamesClient;
	   }		
	};

	/**
	 * Its null initializer runs before the constructor body, so initialize passes on the set the
	 * constructor builds.
	 */
	private EnumSet<AmazonGamesFeature> myGameFeatures = null;

	@Override
	public void initialize(Activity activity)
	{
		// Readiness arrives later through the callback, so calls made right after this one do
		// nothing until agsClient is set.
		AmazonGamesClient.initialize(activity, callback, myGameFeatures);
	}

	@Override
	public void release(Activity activity)
	{
		if (agsClient != null) {
			AmazonGamesClient.release();
		}
	}

	@Override
	public void destroy(Activity activity)
	{
		if (agsClient != null) {
			AmazonGamesClient.shutdown();
			// Clearing the field after shutdown makes isAuth false and turns the other calls into
			// no-ops.
			agsClient = null;
		}
	}
	
	@Override
	public boolean isAuth(Activity activity)
	{
		return (agsClient != null);
	}

	@Override
	public void submitScore(Activity activity, long score, String table)
	{
		if (agsClient != null) {
			agsClient.getLeaderboardsClient().submitScore(table, score);
		}
	}

	@Override
	public void showScores(Activity activity, String category)
	{
		if (agsClient != null) {
			agsClient.getLeaderboardsClient().showLeaderboardOverlay(category);
		}
	}

	@Override
	public void submitAchievement(Activity activity, int percentComplete, String name, boolean bShowBanner)
	{
		if (agsClient != null) {
			agsClient.getAchievementsClient().updateProgress(name, percentComplete);
		}
	}

	@Override
	public void showAchievements(Activity activity)
	{
		if (agsClient != null) {
			agsClient.getAchievementsClient().showAchievementsOverlay();
		}
	}
		
	private void postRequestRankResponse(final boolean success, final String category, final String player, final long score, final int rank)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				NativeInterface.nativeGameCenterRankCallback(success, category, player, score, rank);
			}
		}).start();
	}
	
	// Get Player's rank
	@Override
	public void requestRank(Activity activity, final String category)
	{
		if (agsClient != null) {
			agsClient.getProfilesClient()
				.getLocalPlayerProfile()
				.setCallback(new AGResponseCallback<RequestPlayerProfileResponse>() {
	
					@Override
					public void onComplete(final RequestPlayerProfileResponse r) {
						if (!r.isError()) {
							// The player id is kept so the score callback can report it together
							// with the score and rank.
							final String player = r.getPlayer().getPlayerId();
							agsClient.getLeaderboardsClient()
								.getLocalPlayerScore(category, LeaderboardFilter.GLOBAL_ALL_TIME)
								.setCallback(new AGResponseCallback<GetPlayerScoreResponse>() {
	
									@Override
									public void onComplete(GetPlayerScoreResponse r) {
										if (!r.isError()) {
											postRequestRankResponse(true, category, player, r.getScoreValue(), r.getRank());
										}
										else {
											// Failures use score 0 and rank -1, and put the
											// message where the player id would go.
											postRequestRankResponse(false, category, "Cannot retrieve score", 0, -1);
										}
									}
									
								});
						}
						else {
							postRequestRankResponse(false, category, "Cannot retrieve local user", 0, -1);
						}
					}
					
				});
		}
		else {
			postRequestRankResponse(false, category, "Not connected to Game Circle", 0, -1);
		}
	}
}
