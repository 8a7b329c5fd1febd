package com.google.android.vending.expansion.downloader;

/**
 * Stand-in of the expansion downloader library's IDownloaderClient, implemented by the game's
 * Activity: it receives what the download service sends to the stub's Messenger.
 */
public interface IDownloaderClient {
	/**
	 * Called on the main thread with the download state the service sent.
	 */
	void onDownloadStateChanged(int newState);
}
