package com.lanmenix.RSEngine;

/**
 * A feed post as the engine fills it: the link, its name, the description and, when non-null, a
 * picture URL.
 */
public class ShareFacebookFeed {
	public String appLink;
	public String appName;
	public String postDescription;
	public String postImg;
}
