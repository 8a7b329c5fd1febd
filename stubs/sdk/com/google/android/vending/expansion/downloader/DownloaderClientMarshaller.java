package com.google.android.vending.expansion.downloader;
import android.app.PendingIntent;
import android.content.Context;
// SKELETON
public class DownloaderClientMarshaller {
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) { return 0; }
	public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) { return null; }
}
