/*
 * Tests the Twitter share flow against TwitterApi, a local server. setUp points twitter4j's REST
 * and OAuth URLs at that server through system properties, then resets the engine, resumes, and
 * calls init and logout, so each test starts logged out. A share while logged out shows a login
 * dialog with a WebView. login reads the authorization page's redirect and hands it to the
 * WebViewClient as a browser would. Results arrive as nativeGameOnShareDoneResult.
 */
package com.lanmenix.RSEngine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rsengine.host.NativeEngine;
import rsengine.host.TwitterApi;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	static final String R = "nativeGameOnShareDoneResult";
	static String api;

	@Before
	public void setUp() throws Exception {
		// api is static, so the server is started and the properties are set only on the first
		// setUp.
		if (api == null) {
			api = TwitterApi.start();
			System.setProperty("twitter4j.restBaseURL", api + "1.1/");
			System.setProperty("twitter4j.oauth.requestTokenURL", api + "oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", api + "oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", api + "oauth/access_token");
		}
		NativeEngine.reset();
		NativeInterface.onResume(Robolectric.buildActivity(Activity.class).setup().get());
		NativeInterface.twitterInit("key", "secret", "tw");
		// Drops any login left over from an earlier test.
		NativeInterface.twitterLogout();
	}

	/** Waits for the n-th login dialog and answers its web view. */
	static WebView page(int n) throws Exception {
		// Up to 500 rounds of 10 ms for the n-th dialog to appear.
		for (int i = 0; i < 500 && ShadowDialog.getShownDialogs().size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The login dialog's content view holds the WebView as its first child.
		return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The user at the n-th authorization page: the web view goes where the page redirects, spoil prefixed to the verifier. */
	static void login(int n, String spoil) throws Exception {
		WebView web = page(n);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Not following the redirect leaves its Location header readable.
		c.setInstanceFollowRedirects(false);
		// A non-empty spoil corrupts the verifier, so the token exchange is refused.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location").replace("verifier=", "verifier=" + spoil));
	}

	/** The n-th result is done with the id of the latest status, which is status. */
	static void posted(int n, String status) {
		String r = NativeEngine.await(R, n).get(n - 1).toString();
		// Statuses are numbered from 1 in the order posted, so the latest one's id is the list
		// size.
		int id = TwitterApi.statuses.size();
		assertEquals(R + "(twitter, tw, false, true, " + id + ")", r);
		assertEquals(status, TwitterApi.statuses.get(id - 1));
	}

	@Test
	public void logsInOnceThenPostsUntilLogout() throws Exception {
		NativeInterface.twitterShareURL("http://g.io/1", "Hi all");
		login(1, "");
		posted(1, "Hi all http://g.io/1");
		NativeInterface.twitterShareURL("http://g.io/2", "Again");
		posted(2, "Again http://g.io/2");
		// The second share reused the existing login and opened no new dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		NativeInterface.twitterLogout();
		NativeInterface.twitterShareURL("http://g.io/3", "Back");
		login(2, "");
		posted(3, "Back http://g.io/3");
	}

	@Test
	public void cancelledLoginAndRefusedVerifier() throws Exception {
		int before = TwitterApi.statuses.size();
		NativeInterface.twitterShareURL("u", "t");
		page(1);
		ShadowDialog.getLatestDialog().cancel();
		// A cancelled dialog reports neither an error nor success, with no message.
		assertEquals("[" + R + "(twitter, tw, false, false, null)]", NativeEngine.await(R, 1).toString());
		NativeInterface.twitterShareURL("u", "t");
		login(2, "x");
		// The server's refusal comes back as an error carrying its message, and no status is
		// posted.
		assertEquals(R + "(twitter, tw, true, false, Invalid or expired token.)", NativeEngine.await(R, 2).get(1).toString());
		assertEquals(before, TwitterApi.statuses.size());
	}
}
