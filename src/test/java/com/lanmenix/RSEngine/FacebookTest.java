/*
 * Drives NativeInterface's Facebook calls against a FacebookGraph, whose url becomes GRAPH_URL,
 * and checks each request's report to nativeGameOnShareDoneResult. Queued requests wait for the
 * login that login() answers, then report in queue order. results() returns only the reports added
 * since its last call. graphRequests covers Graph calls and logout, plus a rejected token and a
 * cancelled login. dialogs covers the web-dialog flows, which redirect() completes.
 */
package com.lanmenix.RSEngine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.widget.WebDialog;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import rsengine.host.FacebookGraph;
import rsengine.host.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	static final String DONE = "nativeGameOnShareDoneResult";
	Activity activity;
	FacebookGraph graph;
	int seen;

	@Before
	public void setUp() throws Exception {
		NativeEngine.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NativeInterface.onResume(activity);
		// As the expected results show, the graph knows player 42 named Me with token tok, and
		// friends 1 Ann and 2 Bob.
		graph = new FacebookGraph("tok", "42", "Me", "1", "Ann", "2", "Bob");
		ShareFacebookRequest.GRAPH_URL = graph.url;
		NativeInterface.facebookInit("app");
	}

	@After
	public void tearDown() {
		NativeInterface.facebookLogout();
		graph.stop();
	}

	/** Answers the login the queue started, as the game's Activity forwards it. */
	void login(int result, String token) {
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ShareFacebookObject.LOGIN_ACTION, login.intent.getAction());
		// handleActivityResult must claim the login's request code and return true.
		assertTrue(NativeInterface.handleActivityResult(login.requestCode, result,
				new Intent().putExtra(ShareFacebookObject.EXTRA_ACCESS_TOKEN, token)));
	}

	/** The results arrived since the last look, up to count in all. */
	String results(int count) {
		List<NativeEngine.Call> calls = NativeEngine.await(DONE, count);
		// seen is read before it is reassigned, so with 7 reports seen goes from 0 to 7. The
		// prefix is cut so that entries read (id, failed, succeeded, result).
		return calls.subList(seen, seen = calls.size()).toString().replace(DONE + "(facebook, ", "(");
	}

	@Test
	public void graphRequests() {
		ShareFacebookFeed feed = new ShareFacebookFeed();
		feed.appLink = "http://game";
		feed.appName = "Game";
		feed.postDescription = "Won";
		NativeInterface.facebookShareFeed(feed, "feed");
		NativeInterface.facebookShareLike("77", false, "like");
		NativeInterface.facebookCheckLike("77", "liked");
		NativeInterface.facebookCheckLike("88", "notLiked");
		NativeInterface.facebookRequestFriends("friends");
		String path = new File(activity.getCacheDir(), "pic/1.png").getPath();
		NativeInterface.facebookRequestFriendPicture("1", path, 8, 8, "pic");
		NativeInterface.facebookRequestMyCredentials("me");
		// There is no session yet, so the first request is still waiting for its login.
		assertTrue(NativeEngine.calls(DONE).isEmpty());
		login(Activity.RESULT_OK, "tok");
		assertEquals("[(feed, false, true, 42_1), (like, false, true, null), (liked, false, true, 77), "
				+ "(notLiked, false, false, null), (friends, false, true, \"1\":\"Ann\",\"2\":\"Bob\"), "
				+ "(me, false, true, \"42\":\"tok\":\"Me\"), (pic, false, true, \"1\":\"" + path + "\")]", results(7));
		assertEquals("Game", graph.feed.get("42_1").get("name"));
		assertTrue(new File(path).length() > 0);

		// after logout the next request logs in again
		NativeInterface.facebookLogout();
		NativeInterface.facebookRequestMyCredentials("badToken");
		// Any non-null token completes the login, but the graph rejects this one, so the request
		// fails with the graph's own message.
		login(Activity.RESULT_OK, "unknown");
		assertEquals("[(badToken, true, false, Invalid OAuth access token.)]", results(8));
		NativeInterface.facebookLogout();
		NativeInterface.facebookRequestFriends("loginCancelled");
		login(Activity.RESULT_CANCELED, null);
		assertEquals("[(loginCancelled, false, false, null)]", results(9));
		// Request code 1 is not the login's code, so the result is not claimed.
		assertFalse(NativeInterface.handleActivityResult(1, Activity.RESULT_OK, null));
	}

	/** The page of the latest dialog redirects to its success URL with that query. */
	void redirect(String query, String... inUrl) {
		WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		for (String part : inUrl)
			assertTrue(shadowOf(web).getLastLoadedUrl().contains(part));
		// Passes the client SUCCESS_URL plus the query, as the page's redirect would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WebDialog.SUCCESS_URL + query);
	}

	@Test
	public void dialogs() {
		// The session from this one login serves all the later requests in this test.
		NativeInterface.facebookShareLike("77", true, "like");
		login(Activity.RESULT_OK, "tok");
		redirect("?id=77&share_feedback=liked", "http://touch.facebook.com/77?");
		NativeInterface.facebookShareLike("77", true, "likeCancelled");
		ShadowDialog.getLatestDialog().cancel();
		// The looper is run so that the cancel's report is delivered before the next request.
		shadowOf(Looper.getMainLooper()).idle();
		NativeInterface.facebookShareLike("77", true, "likeError");
		redirect("?error=denied");
		NativeInterface.facebookSendRequestToUsers("Play", "1", null, "Hi", "appRequest");
		// The app-request dialog's URL must carry the message, the recipient and the title.
		redirect("?request=5&to%5B0%5D=1", WebDialog.DIALOG_URL + "apprequests?", "message=Play", "to=1", "title=Hi");
		assertEquals("[(like, false, true, null), (likeCancelled, false, false, null), "
				+ "(likeError, true, false, Like via dialog failed), (appRequest, false, true, null)]", results(4));
	}
}
