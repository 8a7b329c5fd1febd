/*
 * Static bridge between the native engine and Android. The native methods carry frames, input,
 * resizes, lifecycle events and asynchronous results into native code; those results cover HTTP,
 * purchases, sharing, rank and message-box buttons. The static Java methods reach Android services
 * on the engine's behalf, and nearly all of them go through the single static activity, which
 * SetActivity or onResume must set first. Optional services are plugged in through setters and are
 * skipped or logged when unset. The Twitter, Facebook and RSUtils helpers are created on first use
 * and rebound to the current activity on every access. onPause and onResume must alternate, which
 * bPaused checks.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lanmenix.RSUtils.RSUtils;

import java.util.Locale;

/**
 * 	\defgroup EngineApi RSEngine API
 */
public class NativeInterface
{
	static String TAG = "NativeInterface";
	/**
	 * Held statically and dereferenced without null checks, so calling a method that uses it
	 * before SetActivity or onResume throws NullPointerException.
	 */
	private static Activity activity;
	
	/**
	 * \brief Renders one frame in native code.
	 */
	public static native void nativeRender();
	
	/**
	 * \brief Initializes the native game / application
	 * @param path - Resource storage path passed to native code.
	 */
	public static native void nativeInit(String path);
	
	public static native void nativeKey(int keyCode, boolean pressed);
	public static native void nativeCharacter(char character);
	public static native void nativeTouch(int x, int y, int pressure, int byteState, boolean bSwipe);
	
	public static int Touch_Begin=1, Touch_Move=2, Touch_End=3, Touch_Cancel=4;
	
	public static native void nativeResize(int w, int h);
	
	public static native void nativeMessageBoxCallback(int button, long cb);
	
	
	/**
	 * Starts true, so the expected first lifecycle call is onResume; two onPause or two onResume
	 * calls in a row show a warning toast but still proceed.
	 */
	private static boolean bPaused = true;
	
	public static native void nativePause();
	public static native void nativeResume();
	
	public static native void nativeHttpRequestHandler(boolean success, String requestId, String responseFile, byte[] responseData);
	public static native void nativeInAppPurchaseResult(String productId, String status, String receipt);
	public static native void nativeGameOnShareDoneResult(String type, String identifier, boolean error, boolean done, String postId);
	public static native void nativeGameCenterRankCallback(boolean success, String identifier, String alias, long score, int rank);
	
	static Class<?> notificationAlarmClass;
	
	public static String GetCachesPath()
	{
		return activity.getCacheDir().getAbsolutePath();
	}
	
	public static String GetProfilesPath()
	{
		return activity.getApplicationInfo().dataDir;
	}
	
	/**
	 * Same directory as GetCachesPath, the app cache dir; HttpFileRequest writes downloaded bodies
	 * here under random names.
	 */
	public static String GetTempPath()
	{
		return activity.getCacheDir().getAbsolutePath();
	}
	
	public static String GetCurrentLanguage() 
	{
	    // Lowercase ISO language code of the default locale, e.g. "en", without country or script.
	    return Locale.getDefault().getLanguage();
	}
	
	public static void SetActivity(Activity act)
	{
		activity = act;
	}
	
	public static int getDPI()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Read fresh from the default display on each call, e.g. 480 on an xxhdpi screen.
		return  metrics.densityDpi;
	}
	
	//********************** In app purchases ************************
	
	static private IInAppPurchase iab = null;
	
	/**
	 * Replaces the provider; passing null turns the purchase calls below into no-ops.
	 */
	public static void initInAppPurchases(IInAppPurchase _iab)
	{
		iab = _iab;
	}
	
	public static void makePurchase(String productId)
	{
		if(iab!=null)
		{
			String localProduct = new String(productId);
			iab.makePurchase(localProduct);
		}
	}
	public static void restorePurchases()
	{
		if(iab!=null)
			iab.restorePurchases();
	}
	public static void consumePurchase(String productId)
	{
		if(iab!=null)
		{
			String localProduct = new String(productId);
			iab.consumePurchase(localProduct);
		}
	}
	/**
	 * Called from onResume so the provider sees every activity resume.
	 */
	protected static void resumePurchases()
	{
		if(iab!=null)
			iab.onResume();
	}
	/**
	 * Returns null when no provider was set.
	 */
	public static IInAppPurchase debugGetIab()
	{
		return iab;
	}

	//*************************** Http Requests ***************************************
	
	public static void performHttpFileRequest(String verb, String url, String requestId)
	{
		Log.i(TAG, "performHttpFileRequest. verb="+verb+" url="+url+" rid="+requestId);
		// The task is started from the UI thread, which does not wait for it; any exception while
		// starting is reported to native code as a failure for this requestId.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// execute passes verb and url as params[0] and params[1]; the outcome arrives
					// later through nativeHttpRequestHandler, not through this method.
					HttpFileRequest task = new HttpFileRequest(requestId);
					task.execute(verb, url);
				} 
				catch(Exception e)
				{
					NativeInterface.nativeHttpRequestHandler(false, requestId, null, null);
				}
			}
		});
	   
	}
	
	/**
	 * Same pattern as performHttpFileRequest, but builds an HttpDataRequest that also takes the
	 * headers string and the request body; a failure to start is reported the same way, as an
	 * unsuccessful callback for requestId.
	 */
	public static void performHttpDataRequest(String verb, String url, String headers, byte[] requestData, String requestId)
	{
		Log.i(TAG, "performHttpDataRequest. verb="+verb+" url="+url+" rid="+requestId);
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpDataRequest task = new HttpDataRequest(requestId, headers, requestData);
					task.execute(verb, url);
				} 
				catch(Exception e)
				{
					NativeInterface.nativeHttpRequestHandler(false, requestId, null, null);
				}
			}
		});
	}
	
	//*************************** Twitter ***************************************
	static ShareTwitter twitter = null;
	/**
	 * Creates the Twitter helper once and rebinds it to the current activity on each call, so a
	 * recreated activity is picked up without a new instance.
	 */
	static ShareTwitter getTwitter()
	{
		if(twitter==null)
		{
			twitter = new ShareTwitter();
		}
		twitter.setActivity(activity);
		return twitter;
	}
	
	public static void twitterInit(String key, String secret, String identifier)
	{
		getTwitter().init(key, secret, identifier);
	}
	
	public static void  twitterLogout()
	{
		getTwitter().logout();
	}
	
	public static void twitterShareURL(String url, String text) 
	{
		// new String throws NullPointerException on null, so url and text must be non-null.
		String _url = new String(url);
		String _text = new String(text);
		getTwitter().shareURL(_url, _text);
	}
	
	//************************************* Facebook **********************************************
	
	static private ShareFacebook facebook = null;
	/**
	 * Same lazy creation and activity rebinding as getTwitter. handleActivityResult reads the
	 * field directly, so it skips Facebook until this has run once.
	 */
	static ShareFacebook getFacebook()
	{
		if(facebook==null)
		{
			facebook = new ShareFacebook();
		}
		facebook.setActivity(activity);
		return facebook;
	}
	public static void facebookInit(String appId)
	{
		facebook = getFacebook();
		String appIdLocal = new String(appId);
		facebook.init(appIdLocal);
	}
	
	public static void facebookShareFeed(ShareFacebookFeed feed, String identifier)
	{
		ShareFacebook fb = getFacebook();
		String identifierLocal = new String(identifier);
		fb.postFeed(feed, identifierLocal);
	}
	
	public static void facebookShareLike(String obj, boolean viaDialog, String identifier)
	{
		ShareFacebook fb = getFacebook();
		String objectLocal = new String(obj);
		String identifierLocal = new String(identifier);
		fb.shareLike(objectLocal,viaDialog,identifierLocal);
		return;
	}
	
	public static void facebookCheckLike(String obj, String identifier)
	{
		ShareFacebook fb = getFacebook();
		String objectLocal = new String(obj);
		String identifierLocal = new String(identifier);
		fb.checkLike(objectLocal, identifierLocal);
	}
	
	public static void facebookRequestFriends(String identifier)
	{
		ShareFacebook fb = getFacebook();
		String identifierLocal = new String(identifier);
		fb.requestFriends(identifierLocal);
	}
	
	public static void facebookRequestFriendPicture(String friendId, String type, int w, int h, String identifier)
	{
		ShareFacebook fb = getFacebook();
		String identifierLocal = new String(identifier);
		fb.requestFriendPicture(new String(friendId), new String(type), w, h, identifierLocal);
	}
	
	public static void facebookRequestMyCredentials(String identifier)
	{
		ShareFacebook fb = getFacebook();
		String identifierLocal = new String(identifier);
		fb.requestMyCredentials(identifierLocal);
	}
	
	public static void facebookSendRequestToUsers(String message, String to, String filter, String title, String identifier)
	{
		ShareFacebook fb = getFacebook();
		// to, filter and title may be null and are passed on as null; message and identifier are
		// copied unconditionally, so a null there throws NullPointerException.
		String refTo = null;
		if(to!=null)
		{
			refTo = new String(to);
		}
		String refFilter = null;
		if(filter!=null)
		{
			refFilter = new String(filter);
		}
		String refTitle = null;
		if(title!=null)
		{
			refTitle = new String(title);
		}
		fb.sendRequestToUsers(new String(message), refTo, refFilter, refTitle, new String(identifier));
	}
	
	public static void  facebookLogout()
	{
		ShareFacebook fb = getFacebook();
		fb.logout();
	}
	
	public static ShareFacebook debugGetFacebook()
	{
		return getFacebook();
	}
	
	//****************************** Common stuff *******************************************
	
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Offers the result to the purchase provider first and to Facebook only if that did not
		// handle it; returns false when neither is set or neither handles it.
		boolean result = false;
		if(iab!=null && !result)
			result = iab.handleActivityResult(requestCode, resultCode, data);
		if(facebook!=null && !result)
			result = facebook.handleActivityResult(requestCode, resultCode, data);
	    return result;
	}
	
	public static void onPause(Activity act)
	{
		if(bPaused)
		{
			Toast.makeText(act, "called NativeInterface.onPause without onResume. Make sure onPause/onResume are scheduled to NativeInterface" , Toast.LENGTH_LONG).show();
		}
		// Releases the game center provider on each pause; the toast above only warns about an
		// unmatched call and does not stop the pause.
		gcPauseActivity();
		
		bPaused = true;
	}
	public static void onResume(Activity act)
	{
		// Rebinding first means the purchase and game center calls below, and all later calls, use
		// the resumed activity.
		SetActivity(act);
		if(!bPaused)
		{
			Toast.makeText(act, "called NativeInterface.onResume without onPause. Make sure onPause/onResume are scheduled to NativeInterface" , Toast.LENGTH_LONG).show();
		}
		resumePurchases();
		// initialize here pairs with release in onPause, so a game center provider is initialized
		// once per resume.
		gcResumeActivity();
		bPaused = false;
	}
	public static void onStart(Activity act)
	{
		// GetRSUtilsObject creates the object on demand, so start, stop, destroy and back presses
		// are always forwarded to it.
		RSUtils rsu = GetRSUtilsObject();
		if(rsu!=null)
			rsu.onStart();
	}
	public static void onStop(Activity act)
	{
		RSUtils rsu = GetRSUtilsObject();
		if(rsu!=null)
			rsu.onStop();
	}
	
	public static void onDestroy(Activity act)
	{
		RSUtils rsu = GetRSUtilsObject();
		if(rsu!=null)
			rsu.onDestroy();
		if(iab!=null)
			iab.destroy();
		// The game center gets the stored activity rather than act.
		if(gameCenterProvider!=null)
			gameCenterProvider.destroy(activity);
	}
	
	public static boolean onBackPressed(Activity act)
	{
		RSUtils rsu = GetRSUtilsObject();
		if(rsu!=null)
			return rsu.onBackPressed();
		return false;
	}
	
	static RSUtils rsUtils = null;
	
	/**
	 * Lazily creates one shared RSUtils and rebinds it to the current activity each time.
	 */
	public static RSUtils GetRSUtilsObject()
	{
		if(rsUtils==null)
		{
			rsUtils = new RSUtils();
		}
		rsUtils.setActivity(activity);
		return rsUtils;
	}
	
	//********************** Message box ***********************************
	
	public static void showMessageBox(String title, String text, String btn1Text, String btn2Text, String btn3Text, long callback)
	{
		// The builder is set up on the calling thread; only create and show run on the UI thread.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		// Forwards the pressed button to the native callback
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			// Native callback handle, fixed by init when the listener is built and sent back with
			// every button press.
			private long cb;
			
			// Returns this so the anonymous listener can be built and given its callback in one
			// expression.
			public DialogInterface.OnClickListener init(long cb)
			{
				this.cb = cb;
				return this;
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which is the Android button constant, not a 1-3 index: BUTTON_POSITIVE (-1) for
				// btn1, BUTTON_NEGATIVE (-2) for btn2, BUTTON_NEUTRAL (-3) for btn3.
				NativeInterface.nativeMessageBoxCallback(which, cb);
			}
		}.init(callback);
		
		if(title!=null)
			alertDialogBuilder.setTitle(title);
		if(text!=null)
			alertDialogBuilder.setMessage(text);
		
		// Back presses and outside touches cannot dismiss the dialog, so it closes only through a
		// button, and each button fires the native callback.
		alertDialogBuilder.setCancelable(false);
		// A null button text leaves that button out.
		if(btn1Text!=null)
			alertDialogBuilder.setPositiveButton(btn1Text, listener);
		if(btn2Text!=null)
			alertDialogBuilder.setNegativeButton(btn2Text, listener);
		if(btn3Text!=null)
			alertDialogBuilder.setNeutralButton(btn3Text, listener);
		
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				alertDialogBuilder.create().show();
			}
		});
	}
	
	//*********************** Local notifications *****************************
	
	static RSEngineScheduledNotifications scheduledNotifications = null;
	
	/**
	 * \ingroup scheduledNotifications
	 * \brief Initializes notifications facilities of framework
	 * @param alarmClass - Receiver class used for the scheduled notifications.
	 */
	public static void scheduledNotificationsInit(Class<?> alarmClass)
	{
		// Only the first call creates the scheduler; later calls keep the first alarmClass.
		if(scheduledNotifications==null)
		{
			scheduledNotifications = new RSEngineScheduledNotifications(alarmClass);
		}
	}
	
	/**
	 * \ingroup scheduledNotifications
	 * \brief Creates scheduled notification titled with the activity title
	 * @param message - Message text 
	 * @param badgeNumber - Message box indicator value.
	 * @param seconds - time in seconds from current moment to wait before to notify.
	 * @param btnText2 - Custom text title of second button.
	 */
	public static void createScheduledNotification(String message, int badgeNumber, int seconds, String btnText2)
	{
		if(scheduledNotifications!=null)
		{
			// The notification title is the activity's current title; without a prior init the
			// call is dropped with a warning, not an exception.
			String title = activity.getTitle().toString();
			scheduledNotifications.createScheduledNotification(activity, title, message, badgeNumber, seconds, btnText2);
		}
		else
			Log.w(TAG, "scheduledNotifications==null. Scheduled notifications are disabled! Call scheduledNotificationsInit first!");
	}
	
	public static void cancelAllNotifications()
	{
		if(scheduledNotifications!=null)
		{
			scheduledNotifications.cancelAllNotifications(activity);
		}
		else
			Log.w(TAG, "scheduledNotifications==null. Scheduled notifications are disabled! Call scheduledNotificationsInit first!");
	}
	
	public static boolean checkInternetConnection()
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // True only when there is an active network and it reports connected; no active network
	    // gives false.
	    if (netInfo != null && netInfo.isConnected()) 
	    {
	        return true;
	    }
	    return false;
	}
	
	public static void launchUrl(String url)
	{
		// Any exception from parsing or starting the view intent, such as
		// ActivityNotFoundException when no app handles the URL, is logged and swallowed.
		try 
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(browserIntent);
		} 
		catch (Exception e) 
		{	
			Log.i(TAG, "Failed to launch URL. Reason="+e.toString());
		}
	}
	//*********************************************************************************
	//********************** Keyboard provider ****************************************
	
	static private IKeyboardControlClient keyboardProvider = null;
	public static void setKeyboardProvider(IKeyboardControlClient kbd)
	{
		keyboardProvider = kbd;
	}
	
	public static void showKeyboard()
	{
		if(keyboardProvider!=null)
		{
			// The view is fetched on the calling thread and captured as final for the UI-thread
			// runnable.
			final View gameView = keyboardProvider.getGameView();
			if(gameView!=null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Focusability is switched on here and off again in hideKeyboard, so the
						// game view only takes key focus while the keyboard is requested.
						gameView.setFocusableInTouchMode(true);
						gameView.setFocusable(true);
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(gameView, 0);
					}
				});
			}
			else
			{
				Log.i(TAG, "showKeyboard: gameView==null");
			}
		}
	}
	
	public static void hideKeyboard()
	{
		if(keyboardProvider!=null)
		{
			final View gameView = keyboardProvider.getGameView();
			if(gameView!=null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides by the view's window token, then drops focusability to undo
						// showKeyboard.
						imm.hideSoftInputFromWindow(gameView.getWindowToken(), 0);
						gameView.setFocusableInTouchMode(false);
						gameView.setFocusable(false);
					}
				});
			}
			else
			{
				Log.i(TAG, "hideKeyboard: gameView==null");
			}
		}
	}
	
	//*********************************************************************************
	//*************************** Game Center *****************************************
	
	static IGameCenter gameCenterProvider = null;
	
	/**
	 * Replaces the provider; null turns the gc calls into no-ops and makes gcIsAuth return false.
	 */
	public static void setGameCenterProvider(IGameCenter p)
	{
		gameCenterProvider = p;
	}
	public static boolean gcIsAuth()
	{
		if(gameCenterProvider!=null)
			return gameCenterProvider.isAuth(activity);
		return false;
	}
	public static void gcSubmitScore(long score, String category)
	{
		if(gameCenterProvider!=null)
			gameCenterProvider.submitScore(activity, score, category);
	}
	public static void gcSubmitAchievement(int percentComplete, String achID, boolean bShowBanner)
	{
		if(gameCenterProvider!=null)
			gameCenterProvider.submitAchievement(activity, percentComplete, achID, bShowBanner);
	}
	public static void gcShowScores(String category)
	{
		if(gameCenterProvider!=null)
			gameCenterProvider.showScores(activity , category);
	}
	public static void gcShowAchievements()
	{
		if(gameCenterProvider!=null)
			gameCenterProvider.showAchievements(activity);
	}
	public static void gcRequestRank(String category)
	{
		if(gameCenterProvider!=null)
			gameCenterProvider.requestRank(activity, category);
	}
	
	/**
	 * Driven from onResume and onPause, so game center initialize and release follow each activity
	 * resume and pause.
	 */
	private static void gcResumeActivity()
	{
		if(gameCenterProvider!=null)
			gameCenterProvider.initialize(activity);
	}
	
	private static void gcPauseActivity()
	{
		if(gameCenterProvider!=null)
			gameCenterProvider.release(activity);
	}
	
	//********************************************************************************
	
	
}
