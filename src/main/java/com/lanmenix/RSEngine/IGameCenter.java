/*
 * Game service provider used by NativeInterface, which passes its current Activity to each call
 * and calls initialize on resume, release on pause and destroy on activity destroy.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;

public interface IGameCenter
{

	void	initialize(Activity act);
	void	release(Activity act);
	
	void	destroy(Activity act);
	
	void	submitScore(Activity act, long score, String category);
	void	submitAchievement(Activity act, int percentComplete, String achID, boolean bShowBanner);
	void	showScores(Activity act, String category);
	void	showAchievements(Activity act);
	void	requestRank(Activity act, String category);
	boolean	isAuth(Activity act);
}
