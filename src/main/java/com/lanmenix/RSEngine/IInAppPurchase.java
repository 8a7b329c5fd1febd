/*
 * Purchase backend driven by NativeInterface; a true from handleActivityResult stops
 * NativeInterface from offering the result to Facebook.
 */
package com.lanmenix.RSEngine;

import android.content.Intent;

public interface IInAppPurchase
{
	public void makePurchase(String productId);
	public void consumePurchase(String productId);
	public void destroy();
	public void onResume();
	public void restorePurchases();
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
