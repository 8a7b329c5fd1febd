package com.lanmenix.RSEngine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * Shares a URL with a text on Twitter through twitter4j. Logs in on the first share (OAuth, the
 * authorization page in a web view dialog) and reports each share to native code under the
 * identifier given to init. twitter4j reads its addresses from its own configuration.
 */
public class ShareTwitter
{
	private static String TAG = "ShareTwitter";
	/** Where the authorization page sends the user back; the web view catches it, nothing loads it. */
	private static final String CALLBACK_URL = "rsengine-twitter://callback";
	
	private Activity activity;
	private String key;
	private String secret;
	private String identifier;
	/** Holds the access token once logged in, null when logged out. */
	private volatile Twitter twitter = null;
	
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	public void init(String key, String secret, String identifier)
	{
		this.key = key;
		this.secret = secret;
		this.identifier = identifier;
	}
	
	/**
	 * Posts "text url" as a status, logging in first when not logged in.
	 */
	public void shareURL(String url, String text)
	{
		final String status = text + " " + url;
		final Twitter loggedIn = twitter;
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					if(loggedIn != null)
					{
						post(loggedIn, status);
						return;
					}
					final Twitter t = new TwitterFactory().getInstance();
					t.setOAuthConsumer(key, secret);
					final RequestToken requestToken = t.getOAuthRequestToken(CALLBACK_URL);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							showLogin(t, requestToken, status);
						}
					});
				}
				catch(TwitterException e)
				{
					failed(e);
				}
			}
		}).start();
	}
	
	public void logout()
	{
		twitter = null;
	}
	
	/**
	 * Shows the authorization page; its redirect to the callback URL carries the verifier, for
	 * which the access token is fetched before posting. Cancelling the dialog cancels the share.
	 */
	private void showLogin(final Twitter t, final RequestToken requestToken, final String status)
	{
		final Dialog dialog = new Dialog(activity);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if(!url.startsWith(CALLBACK_URL))
					return false;
				dialog.dismiss();
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// No verifier: the user denied access
				if(verifier == null)
				{
					NativeInterface.nativeGameOnShareDoneResult("twitter", identifier, false, false, null);
					return true;
				}
				new Thread(new Runnable() {
					@Override
					public void run()
					{
						try
						{
							t.getOAuthAccessToken(requestToken, verifier);
							twitter = t;
							post(t, status);
						}
						catch(TwitterException e)
						{
							failed(e);
						}
					}
				}).start();
				return true;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d)
			{
				NativeInterface.nativeGameOnShareDoneResult("twitter", identifier, false, false, null);
			}
		});
		dialog.setContentView(webView);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.show();
		webView.loadUrl(requestToken.getAuthorizationURL());
	}
	
	private void post(Twitter t, String status) throws TwitterException
	{
		long id = t.updateStatus(status).getId();
		NativeInterface.nativeGameOnShareDoneResult("twitter", identifier, false, true, String.valueOf(id));
	}
	
	private void failed(TwitterException e)
	{
		Log.w(TAG, "Twitter error: " + e.getMessage());
		String message = e.getErrorMessage() != null ? e.getErrorMessage() : e.getMessage();
		NativeInterface.nativeGameOnShareDoneResult("twitter", identifier, true, false, message);
	}
}
