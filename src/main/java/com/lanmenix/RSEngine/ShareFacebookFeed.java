package com.lanmenix.RSEngine;
// SKELETON
public class ShareFacebookFeed {
	public String appLink, appName, postDescription, postImg;
}
