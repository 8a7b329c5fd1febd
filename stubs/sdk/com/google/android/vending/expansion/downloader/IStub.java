package com.google.android.vending.expansion.downloader;
import android.content.Context;
import android.os.Messenger;

/**
 * Stand-in of the expansion downloader library's IStub, made by DownloaderClientMarshaller.CreateStub:
 * the client's link to the download service.
 */
public interface IStub {
	Messenger getMessenger();
	void connect(Context c);
	void disconnect(Context c);
}
