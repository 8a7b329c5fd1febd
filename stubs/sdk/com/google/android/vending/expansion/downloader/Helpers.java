package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in of the expansion downloader library's Helpers: the names and places of expansion files.
 */
public class Helpers {
	/**
	 * @return "main.<versionCode>.<package>.obb", or "patch..." when mainFile is false
	 */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/**
	 * @return <external storage>/Android/obb/<package>/<fileName>, where a finished download leaves the file
	 */
	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
				+ File.separator + c.getPackageName() + File.separator + fileName;
	}

	/**
	 * @return true if the saved file is there with fileSize bytes; a file of another size is deleted when deleteFileOnMismatch
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists()) {
			if (file.length() == fileSize)
				return true;
			if (deleteFileOnMismatch)
				file.delete();
		}
		return false;
	}
}
