package com.lanmenix.RSEngine;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookRequestError;

import java.util.Map;
// SKELETON
public class ShareFacebookObject {
	public ShareFacebookObject(String appId) {}
	public void setActivity(Activity activity) {}
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
	public void addRequestToQueue(ShareFacebookRequest request) {}
	public void doPostRequestFromQueue() {}
	public void doLogout() {}
	public boolean isSessionValid() { return false; }
	public String getAccessToken() { return null; }
	public void _handleExternalRequestForLogin(Activity activity, String requestId) {}
	public void handleExternalRequestLoaded(String requestId, String result, Map<String, Object> data) {}
	public void handleExternalRequestFailed(String requestId, FacebookRequestError error) {}
	public void handleExternalRequestCancelled(String requestId) {}
}
