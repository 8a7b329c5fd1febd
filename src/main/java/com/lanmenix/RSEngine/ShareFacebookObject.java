package com.lanmenix.RSEngine;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookRequestError;

import java.util.LinkedList;
import java.util.Map;

/**
 * Facebook session and request queue. Requests run one at a time, in order, each after a login
 * when there is no session, and each ends in one nativeGameOnShareDoneResult("facebook", ...).
 * Queue calls come from the engine's thread, results on the UI thread, hence synchronized.
 */
public class ShareFacebookObject {
	/**
	 * The login is started with this action and request code; it answers RESULT_OK with the
	 * access token in EXTRA_ACCESS_TOKEN, or RESULT_CANCELED.
	 */
	public static final String LOGIN_ACTION = "com.lanmenix.RSEngine.FACEBOOK_LOGIN";
	public static final int LOGIN_REQUEST_CODE = 0xFB;
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	
	private static final String DISMISSING = "dismissing-request:";
	
	private String appId;
	private Activity activity;
	private String accessToken = null;
	private LinkedList<ShareFacebookRequest> queue = new LinkedList<ShareFacebookRequest>();
	/** The running request, null when the queue is idle. */
	private ShareFacebookRequest current = null;
	/** Id the pending login reports under; loginRunsRequest when current runs after it. */
	private String loginRequestId = null;
	private boolean loginRunsRequest = false;
	
	public ShareFacebookObject(String appId)
	{
		this.appId = appId;
	}
	
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	public synchronized void addRequestToQueue(ShareFacebookRequest request)
	{
		queue.add(request);
	}
	
	/**
	 * Runs the next request when none is running; a running one whose id starts with
	 * "dismissing-request:" has handed its work on and is dropped without a report.
	 */
	public synchronized void doPostRequestFromQueue()
	{
		if (current!=null && current.requestId.startsWith(DISMISSING))
			current = null;
		if (current!=null || queue.isEmpty())
			return;
		current = queue.poll();
		if (isSessionValid())
			current.performRequest(activity, this);
		else
			login(activity, current.requestId, true);
	}
	
	public synchronized void doLogout()
	{
		accessToken = null;
	}
	
	public synchronized boolean isSessionValid()
	{
		return accessToken!=null;
	}
	
	public synchronized String getAccessToken()
	{
		return accessToken;
	}
	
	/**
	 * Logs in and reports the login's outcome under requestId.
	 */
	public synchronized void _handleExternalRequestForLogin(Activity activity, String requestId)
	{
		login(activity, requestId, false);
	}
	
	private void login(final Activity _activity, String requestId, boolean runsRequest)
	{
		loginRequestId = requestId;
		loginRunsRequest = runsRequest;
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(LOGIN_ACTION);
				intent.putExtra(EXTRA_APP_ID, appId);
				_activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
			}
		});
	}
	
	/**
	 * Finishes a pending login: RESULT_OK with a token logs in, RESULT_CANCELED cancels, anything
	 * else fails. Other request codes are not ours.
	 */
	public synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode!=LOGIN_REQUEST_CODE || loginRequestId==null)
			return false;
		String requestId = loginRequestId;
		loginRequestId = null;
		String token = data!=null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
		if (resultCode==Activity.RESULT_OK && token!=null)
		{
			accessToken = token;
			if (loginRunsRequest)
				current.performRequest(activity, this);
			else
				handleExternalRequestLoaded(requestId, null, null);
		}
		else if (resultCode==Activity.RESULT_CANCELED)
			handleExternalRequestCancelled(requestId);
		else
			handleExternalRequestFailed(requestId, new FacebookRequestError(-1, "facebook", "Login failed"));
		return true;
	}
	
	public synchronized void handleExternalRequestLoaded(String requestId, String result, Map<String, Object> data)
	{
		NativeInterface.nativeGameOnShareDoneResult("facebook", requestId, false, true, result);
		requestDone();
	}
	
	public synchronized void handleExternalRequestFailed(String requestId, FacebookRequestError error)
	{
		NativeInterface.nativeGameOnShareDoneResult("facebook", requestId, true, false, error.getErrorMessage());
		requestDone();
	}
	
	public synchronized void handleExternalRequestCancelled(String requestId)
	{
		NativeInterface.nativeGameOnShareDoneResult("facebook", requestId, false, false, null);
		requestDone();
	}
	
	/**
	 * The running request has reported: the next one runs.
	 */
	private void requestDone()
	{
		current = null;
		doPostRequestFromQueue();
	}
}
