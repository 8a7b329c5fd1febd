package com.lanmenix.RSUtils;

import android.app.Activity;
// SKELETON
public class RSUtils
{
	public void setActivity(Activity act) {}
	public void onStart() {}
	public void onStop() {}
	public void onDestroy() {}
	public boolean onBackPressed() { return false; }
}
