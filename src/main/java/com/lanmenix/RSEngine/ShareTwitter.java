package com.lanmenix.RSEngine;

import android.app.Activity;
// SKELETON
public class ShareTwitter {
	public void setActivity(Activity activity) {}
	public void init(String key, String secret, String identifier) {}
	public void shareURL(String url, String text) {}
	public void logout() {}
}
