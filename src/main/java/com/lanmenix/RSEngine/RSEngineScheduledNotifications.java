package com.lanmenix.RSEngine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
// SKELETON
public class RSEngineScheduledNotifications extends BroadcastReceiver {
	public RSEngineScheduledNotifications() {}
	public RSEngineScheduledNotifications(Class<?> alarmClass) {}
	public void createScheduledNotification(Activity activity, String title, String message, int badgeNumber, int seconds, String btnText2) {}
	public void cancelAllNotifications(Activity activity) {}
	@Override
	public void onReceive(Context context, Intent intent) {}
}
