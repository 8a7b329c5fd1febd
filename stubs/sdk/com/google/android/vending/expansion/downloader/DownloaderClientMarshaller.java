package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in of the expansion downloader library's DownloaderClientMarshaller: starts the game's
 * download service and builds the client stub bound to it. The service downloads nothing here.
 */
public class DownloaderClientMarshaller {
	/** Answer of startDownloadServiceIfRequired once the download service was started. */
	private static final int DOWNLOAD_REQUIRED = 2;

	/**
	 * Starts serviceClass, the service that fetches the expansion files, and answers that a download is required.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) {
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}

	/**
	 * Builds a stub that binds to downloaderService on connect and unbinds on disconnect. Its
	 * Messenger hands each message's what, the new download state, to the client on the main thread.
	 */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
		return new IStub() {
			private boolean bound = false;
			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					client.onDownloadStateChanged(msg.what);
				}
			});
			private final ServiceConnection connection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {}
				public void onServiceDisconnected(ComponentName name) {}
			};

			public Messenger getMessenger() {
				return messenger;
			}

			public void connect(Context c) {
				bound = c.bindService(new Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE);
			}

			// Unbinds only a bound stub, since disconnect also comes without a connect before it.
			public void disconnect(Context c) {
				if (bound)
					c.unbindService(connection);
				bound = false;
			}
		};
	}
}
