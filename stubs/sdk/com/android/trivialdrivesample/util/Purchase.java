package com.android.trivialdrivesample.util;
// SKELETON
public class Purchase {
	public String getSku() { return null; }
}
