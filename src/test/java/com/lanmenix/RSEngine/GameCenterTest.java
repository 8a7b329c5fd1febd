/*
 * Runs NativeInterface's game-center calls through an AmazonGameCircle provider: connecting, rank
 * queries, score and achievement submits, and overlays. rank() asks for a board's rank and returns
 * the nth rank callback, which reads as (success, board, player or message, score, rank).
 */
package com.lanmenix.RSEngine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rsengine.host.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
	private static String rank(String board, int n) {
		NativeInterface.gcRequestRank(board);
		return NativeEngine.await("nativeGameCenterRankCallback", n).get(n - 1).toString().replace("nativeGameCenterRankCallback", "");
	}

	@Test
	public void amazonGameCircle() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		NativeInterface.setGameCenterProvider(new AmazonGameCircle(true, true));
		// Before onResume nothing is connected, so the rank fails with -1.
		assertEquals("(false, board, Not connected to Game Circle, 0, -1)", rank("board", 1));
		NativeInterface.onResume(act);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeInterface.gcIsAuth());
		// The client is connected but no score has been submitted, so the rank still fails.
		assertEquals("(false, board, Cannot retrieve score, 0, -1)", rank("board", 2));
		NativeInterface.gcSubmitScore(120, "board");
		NativeInterface.gcSubmitScore(80, "board");
		// Of the two scores, only the higher one, 120, is reported, at rank 1.
		assertEquals("(true, board, local-player, 120, 1)", rank("board", 3));
		NativeInterface.onPause(act);
		// The score must survive a pause and resume.
		NativeInterface.onResume(act);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("(true, board, local-player, 120, 1)", rank("board", 4));

		NativeInterface.gcSubmitAchievement(50, "ach", false);
		NativeInterface.gcShowScores("board");
		NativeInterface.gcShowAchievements();
		// A client obtained through initialize exposes what the provider sent: the achievement's
		// progress, the board's overlay and one achievements overlay.
		final AmazonGamesClient[] c = new AmazonGamesClient[1];
		AmazonGamesClient.initialize(act, new AmazonGamesCallback() {
			public void onServiceNotReady(AmazonGamesStatus s) {}
			public void onServiceReady(AmazonGamesClient client) { c[0] = client; }
		}, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50f, c[0].getAchievementsClient().progress.get("ach"), 0);
		assertEquals("[board]", c[0].getLeaderboardsClient().shownOverlays.toString());
		assertEquals(1, c[0].getAchievementsClient().overlaysShown);
	}
}
