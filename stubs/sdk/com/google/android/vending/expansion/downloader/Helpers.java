package com.google.android.vending.expansion.downloader;
import android.content.Context;
// SKELETON
public class Helpers {
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) { return null; }
	public static String generateSaveFileName(Context c, String fileName) { return null; }
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) { return false; }
}
