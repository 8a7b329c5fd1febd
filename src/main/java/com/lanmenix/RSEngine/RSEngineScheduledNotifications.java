package com.lanmenix.RSEngine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

/**
 * Schedules local notifications with AlarmManager, one alarm each, and, as the receiver of those
 * alarms (declared in the manifest), posts them. A game passes this class or a subclass to
 * NativeInterface.scheduledNotificationsInit.
 */
public class RSEngineScheduledNotifications extends BroadcastReceiver
{
	private static String TAG = "RSEngineScheduledNotifications";
	static final String EXTRA_ID = "id", EXTRA_TITLE = "title", EXTRA_MESSAGE = "message", EXTRA_BADGE = "badge", EXTRA_BUTTON = "btnText2";
	
	private Class<?> alarmClass;
	/**
	 * The alarms set by this object; cancelAllNotifications cancels them.
	 */
	private ArrayList<PendingIntent> alarms = new ArrayList<PendingIntent>();
	
	public RSEngineScheduledNotifications()
	{
	}
	
	public RSEngineScheduledNotifications(Class<?> alarmClass)
	{
		this.alarmClass = alarmClass;
	}
	
	/**
	 * Sets an alarm seconds from now whose broadcast goes to alarmClass with the notification's
	 * texts and badge number.
	 */
	public void createScheduledNotification(Activity activity, String title, String message, int badgeNumber, int seconds, String btnText2)
	{
		int id = alarms.size();
		Intent intent = new Intent(activity, alarmClass);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_BADGE, badgeNumber);
		intent.putExtra(EXTRA_BUTTON, btnText2);
		PendingIntent alarm = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, alarm);
		alarms.add(alarm);
		Log.i(TAG, "notification "+id+" in "+seconds+" s");
	}
	
	/**
	 * Cancels every alarm set here and removes the notifications already shown.
	 */
	public void cancelAllNotifications(Activity activity)
	{
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		for(PendingIntent alarm : alarms)
		{
			am.cancel(alarm);
			alarm.cancel();
		}
		alarms.clear();
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
	
	/**
	 * The alarm went off: posts its notification. Tapping it, or its btnText2 action, opens the
	 * game through its launch intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent open = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			nm.createNotificationChannel(new NotificationChannel(TAG, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, TAG);
		}
		else
			builder = new Notification.Builder(context);
		// The app's icon, or the framework's default one when the app has none.
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon!=0 ? icon : android.R.drawable.sym_def_app_icon)
			.setContentTitle(intent.getStringExtra(EXTRA_TITLE))
			.setContentText(intent.getStringExtra(EXTRA_MESSAGE))
			.setNumber(intent.getIntExtra(EXTRA_BADGE, 0))
			.setContentIntent(open)
			.setAutoCancel(true);
		String btnText2 = intent.getStringExtra(EXTRA_BUTTON);
		if(btnText2!=null)
			builder.addAction(0, btnText2, open);
		nm.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
	}
}
