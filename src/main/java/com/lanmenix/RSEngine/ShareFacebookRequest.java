package com.lanmenix.RSEngine;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookRequestError;

import java.util.Map;
// SKELETON
public class ShareFacebookRequest {
	protected String requestId;
	public ShareFacebookRequest(String requestId, String httpMethod, String graphPath, Bundle parameters) { this.requestId = requestId; }
	public void setRequestParameters(Map<String, String> params) {}
	public void setParameters(Bundle parameters) {}
	public void performRequest(Activity activity, ShareFacebookObject fb) {}
	public void requestDidLoad(String result, ShareFacebookObject fb, Map<String, Object> data) {}
	public void requestDidFailSilent(FacebookRequestError error, ShareFacebookObject fb) {}
	public void requestDidCancelLogin(ShareFacebookObject fb) {}
}
