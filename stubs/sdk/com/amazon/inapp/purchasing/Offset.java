package com.amazon.inapp.purchasing;
// SKELETON
public class Offset {
	public static final Offset BEGINNING = new Offset();
}
