package com.amazon.ags.api;

/** Stand-in of Amazon GameCircle's service callback. */
public interface AmazonGamesCallback {
	void onServiceNotReady(AmazonGamesStatus status);
	void onServiceReady(AmazonGamesClient client);
}
