package com.amazon.ags.api;
// SKELETON
public interface AmazonGamesCallback {
	void onServiceNotReady(AmazonGamesStatus status);
	void onServiceReady(AmazonGamesClient client);
}
