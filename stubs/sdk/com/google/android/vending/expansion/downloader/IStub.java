package com.google.android.vending.expansion.downloader;
import android.content.Context;
import android.os.Messenger;
// SKELETON
public interface IStub {
	Messenger getMessenger();
	void connect(Context c);
	void disconnect(Context c);
}
