package com.lanmenix.RSEngine;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * An implementation of the IResourceWizard interface for Amazon builds, which unpacks the built in resource archive from the assets
 */
public class AmazonResourceWizard implements IResourceWizard {
	private String 		TAG = "AmazonResourceWizard";
	/**
	 * Combined with "APK" in getArchiveSignature, this gives the one signature file name used for
	 * every archive.
	 */
	public static final String ARCHIVE_SIGNATURE_PREFIX = "unpacked-";
	/**
	 * Set before the worker thread starts and cleared on the UI thread when the unpack succeeds or
	 * fails, so a later UnpackResources call can start again.
	 */
	private boolean		UnpackingInProgress;												// If true the current unpacking operation is flagged as in progress so a second one will not start while there is one already executing
	private String 		built_in_arch = null;												// Name of the built in APK (if any)
	
	/**
	 * getUnpackedDataPath appends this to the external storage root and then the package name,
	 * giving <external root>/Android/data/<package name>.
	 */
	public static final String UNPACKED_EXP_PATH = File.separator + "Android" + File.separator + "data" + File.separator;

	/**
	 * Constructor
	 * 
	 */
	public AmazonResourceWizard() {
		this.UnpackingInProgress = false;
	}

	/////////////////////////////////////////////////
	//// IResourceWizard INTERFACE Implementation
	/////////////////////////////////////////////////
	@Override
	public void SetBuiltInResourceArchive(String built_in_resource_archive) {
		this.built_in_arch = built_in_resource_archive;
	}

	@Override
	public void AddAPK(boolean mainFile, int versionCode, long fileSize) {
		Log.e(TAG, "No APK extensions for Amazon!");
	}

	@Override
	public void onFinishedDownload(boolean continue_start) {
		Log.e(TAG, "Amazon does not deal with downloader service");
	}


	private Activity activity = null;
	private IResourceWizardClient client = null;

	@Override
	public void init(Activity act, IResourceWizardClient wizardClient) {
		this.activity = act;
		this.client = wizardClient;
	}

	/////////////////////////////////////////////////
	//// RESOURCE PREPARATION & UNPACKING
	/////////////////////////////////////////////////
	/**
	 * Start the resources preparation.
	 */ 
	@Override
	public void PrepareResources() {
		PrepareResources(false);
	}
	
	/**
	 * Start the resource preparation. Notifies the client right away if the resources are already unpacked, otherwise starts unpacking them.
	 * @param NestedCall - Currently unused
	 */ 
	protected void PrepareResources(boolean NestedCall) {
		// With no built-in archive set, ResourcesUnpacked is true and the client is told of
		// success at once.
		if (this.ResourcesUnpacked())
			this.client.OnResourceWizardSuccess();
		else {
			String unpacked_loc = AmazonResourceWizard.getUnpackedDataPath(this.activity);
			File dest_dir = new File(unpacked_loc);
			// Make sure the containing folder exists
			dest_dir.getParentFile().mkdir();
			dest_dir.mkdir();
			dest_dir.mkdirs();
			// A missing directory is only logged; unpacking still starts.
			if (!dest_dir.exists()) {
				Log.e(TAG, "PrepareResources: Failed to create target directory: "+unpacked_loc);
				Log.e(TAG, "Had not you forgot to add WRITE_EXTERNAL_STORAGE?");
			}
			
			this.UnpackResources();
		}
	}
	
	/**
	 * Check if all resources are already unpacked and prepared for use.
	 * @return - true if they are
	 */
	protected boolean ResourcesUnpacked() {
		// A null archive name counts as unpacked, so nothing is extracted.
		return 	(this.built_in_arch == null) || AmazonResourceWizard.IsResourceArchiveUnpacked(this.activity, this.built_in_arch);
	}
	
	/**
	 * Start the resources unpacking. Does nothing if the resources have been already unpacked and prepared for use.
	 */ 
	protected void UnpackResources() {
		// Keeps a second request from starting another worker while one is running.
		if (!this.UnpackingInProgress) {
			final String unpacked_loc = AmazonResourceWizard.getUnpackedDataPath(this.activity);

			// Unpack the built in resource archive if it is not already unpacked...
			if ((this.built_in_arch != null) && !AmazonResourceWizard.IsResourceArchiveUnpacked(this.activity, this.built_in_arch)) {
				this.UnpackOperationInProgress(true);
				this.UnzipFile(this.built_in_arch, unpacked_loc);
			}
		}
	}

	/**
	 * Helper function that performs the actuall decompression. An already existing target file is deleted first
	 * @param entryStream - A ZipInputStream opened over the .zip file with the resources
	 * @param targetFile - The final destination file to store the decompressed data
	 * @throws IOException - Thrown in case of IO Exceptions
	 */
	protected void UnpackSingleEntry(InputStream entryStream, File targetFile) throws IOException {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			// First delete the file itself if it already is there
			targetFile.delete();
			// Build all necessary directories as this call could potentially create one entry after the other
			targetFile.getParentFile().mkdirs();
			fos = new FileOutputStream(targetFile);
			bos = new BufferedOutputStream(fos);
			// Copies only the current zip entry, because ZipInputStream reports end of stream at
			// the entry boundary. The entry stream stays open so the caller can move to the next
			// entry.
			IOUtils.copy(entryStream, bos);
		}
		finally {
			// Closing the buffered stream first flushes its remaining bytes into fos.
			bos.close();
			fos.close();
		}
	}
	
	/**
	 * Unzip the targeted archive in the desired location. The function starts a separate thread in which 
	 * this.UnzipAPKFileThread() is executed. If it succeeds then the signature is stored and the resource preparation is restarted on the UI thread,
	 * otherwise UnzipAPKFileThread reports the failure to the client.
	 * @param input - The asset library file name to decompress from
	 * @param output - The target destination to decompress to
	 */
	protected void UnzipFile(final String input, final String output) {
		Log.i(TAG, "ResourceWizard.UnzipFile: "+input+" into: "+output+" From APK: ");

		Thread t = new Thread() {
			public void run() {
				Log.i(TAG, "ResourceWizard.UnzipFile run()");
				// The signature is removed before extracting, so an interrupted unpack leaves the
				// archive marked as not unpacked. It is then extracted again on the next
				// PrepareResources.
				AmazonResourceWizard.deleteSignature(activity, input);
				boolean res = UnzipAPKFileThread(input, output);
				
				if (res) {
					// The signature is written only after every entry was extracted.
					AmazonResourceWizard.storeSignature(activity, input);
					// The flag is cleared and preparation re-run on the UI thread. The second
					// PrepareResources finds the new signature and reports success to the client.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							UnpackOperationInProgress(false);
							PrepareResources();
						}
					});
				}
			}
		};
		// Priority 3 is below Thread.NORM_PRIORITY (5).
		t.setPriority(3);
		t.start();
	}
	
	/**
	 * The function contains the meat of the work to go through all the files in the archive decompressing them and periodically updating a progress bar. 
	 * This code runs on a worker thread
	 * @param input - The asset library file name to decompress from
	 * @param output - The target destination to decompress to
	 * @return - true on success
	 */
	protected boolean UnzipAPKFileThread(final String input, final String output) {
		// First signal the user interface that a certain file is unpacking now...
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (client != null) 
					client.DisplayUnpackingProgress(input, "", 0.0f);
			}
		});

		ZipInputStream zis = null;
		BufferedInputStream bis = null;			
		try {
			// openFd gives the asset's byte length, which is the denominator for the progress
			// fraction.
			AssetFileDescriptor afd = activity.getAssets().openFd(input);
			long total_length = afd.getLength();
			long current_length = 0;
			bis = new BufferedInputStream(afd.createInputStream());
			zis = new ZipInputStream(bis);
			ZipEntry entry = zis.getNextEntry();

			while (entry != null) {
				final String entryName = entry.getName();
				File targetFile = new File(output,entryName);
				// Progress is the compressed bytes of the finished entries over the archive
				// length. For example, 30 MB done of a 120 MB archive gives 0.25. The value is
				// copied into a final local so each posted Runnable reports its own entry.
				final float progress = (float)current_length / (float)total_length;
				// First signal the user interface that a certain file is unpacking now...
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (client != null) 
							client.DisplayUnpackingProgress(input, entryName, progress);
					}
				});

				// Extract the file if this is not a directory component...
				if (entry.isDirectory())
					targetFile.mkdirs();
				else
					UnpackSingleEntry(zis, targetFile);	
				// Add the progress to the total before continuing
				current_length += entry.getCompressedSize();
				// Zip the next entry...
				entry = zis.getNextEntry();
			}
		} 
		catch(Exception e) {
			// Any failure clears the flag and is reported to the client on the UI thread, and
			// returns false, so neither the signature nor the restart happens.
			Log.e(TAG, "UnzipAPKFileThread error! MSG: "+e.toString()+" "+e.getMessage());
			final String exMessage = e.getLocalizedMessage();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UnpackOperationInProgress(false);
					if (client != null)
						client.OnResourceWizardFail(exMessage);
				}
			});
			return false;
		}
		finally {
			try {
				// Close errors are ignored, including the exception when openFd failed and zis is
				// still null.
				zis.close();
				bis.close();
			} catch (Exception e) {}
		}
		
		return true;
	}
	
	/**
	 * onResume() Callback
	 */
	@Override
	public void onResume() {
	}

	@Override
	public void onStop(Activity activity) {
	}

	/**
	 * Pause/resume a currently ongoing resource unpack operation.
	 * @param value - If true then the unpacking operation is flagged as on going
	 */
	protected void UnpackOperationInProgress(boolean value) {
		this.UnpackingInProgress = value;
	}
	
	/////////////////////////////////////////////////
	//// HELPER METHODS
	/////////////////////////////////////////////////
	/**
	 * Helper method to determinate if a specific resource archive is already unpacked or not by looking at the signature.
	 * @param activity - The current activity class
	 * @param archFilePath - The file path of the resource pack asset to deal with
	 * @return - True if it is already unpacked. False otherwise.
	 */
	protected static boolean IsResourceArchiveUnpacked(Context activity, String archFilePath) {
		// Get the expected size it must be by simply opening a stream and grabbing it
		long size = AmazonResourceWizard.getArchiveSize(activity, archFilePath);
		// If the stored size matches the archive size then the archive is already unpacked!
		return (size > 0) && (AmazonResourceWizard.getSignatureSize(activity, archFilePath) == size);
	}
	
	/**
	 * Delete the signature associated to this resource file, so the archive is considered not unpacked until a new signature is stored.
	 * @param activity - The current activity class
	 * @param archFilePath - The file path of the resource pack asset to deal with
	 */
	protected static void deleteSignature(Context activity, String archFilePath) {
		String archive_signature = AmazonResourceWizard.getArchiveSignature(archFilePath);
		String baseDir = AmazonResourceWizard.getUnpackedDataPath(activity);
		final File matchingFile = new File(baseDir, archive_signature);

		matchingFile.delete();
	}
	
	/**
	 * Retrieve the expected signature file name for an archive file
	 * @param archFilePath - The file path of the resource pack asset to deal with
	 * @return - The archive signature
	 */
	protected static String getArchiveSignature(String archFilePath)  {
		// archFilePath is not used, so every archive maps to the same "unpacked-APK" file in the
		// unpacked data folder.
		return ARCHIVE_SIGNATURE_PREFIX+"APK";
	}
	
	/**
	 * Retrieve the size of the archive asset
	 * @param activity - The current activity class
	 * @param archFilePath - The file path of the resource pack asset to deal with
	 * @return - The archive actual length, 0 on error.
	 */
	protected static long getArchiveSize(Context activity, String archFilePath) {
		long					size = 0;				// Size of resource
		
		// Loads and prepares up a specified resource
		try {
			AssetFileDescriptor afd = activity.getAssets().openFd(archFilePath);
			// Any exception, such as a missing asset, leaves size at 0.
			size = afd.getLength();
			afd.close();
		} 
		catch (Exception e) {
		}
		
		return size;
	}
	
	/**
	 * Retrieve the archive size stored in the signature file
	 * @param activity - The current activity class
	 * @param archFilePath - The file path of the resource pack asset to deal with
	 * @return - The archive signature size, 0 on error.
	 */
	protected static long getSignatureSize(Context activity, String archFilePath) {
		String archive_signature = AmazonResourceWizard.getArchiveSignature(archFilePath);
		String baseDir = AmazonResourceWizard.getUnpackedDataPath(activity);
		final File matchingFile = new File(baseDir, archive_signature);

		long size = 0;
		FileInputStream fis = null;
		DataInputStream dis = null;
		try {
			fis = new FileInputStream(matchingFile);
			dis = new DataInputStream(fis);
			// Reads the 8-byte big-endian value written by storeSignature. A missing or shorter
			// file throws and yields 0.
			size = dis.readLong();
		} catch (Exception e) {
			size = 0;
		} finally {
			try {
				fis.close();
				dis.close();
			} catch (Exception ee) {};
		}
		
		return size;
	}	
	
	/**
	 * Retrieve the local path where the given resource archive is unpacked and the signature associated with it is kept.
	 * @return - The resource path for this application
	 */
	public static String getUnpackedDataPath(Context activity) {
		return Environment.getExternalStorageDirectory().toString() + AmazonResourceWizard.UNPACKED_EXP_PATH  + activity.getPackageName();
	}

	/**
	 * Stores a signature holding the archive size for an archive file
	 * @param activity - The current activity class
	 * @param archFilePath - The file path of the resource pack asset to deal with
	 */
	protected static void storeSignature(Context activity, String archFilePath) {
		// The signature content is the asset length, for example 52428800 stored as 8 bytes. Write
		// errors are ignored, and a missing signature only means the archive is unpacked again.
		long actual_size = AmazonResourceWizard.getArchiveSize(activity, archFilePath);
		String signature = AmazonResourceWizard.getArchiveSignature(archFilePath);
		
		String baseDir = AmazonResourceWizard.getUnpackedDataPath(activity);
		
		final File matchingFile = new File(baseDir, signature);
		FileOutputStream fos = null;
		BufferedOutputStream bufs = null;
		DataOutputStream dos = null;
		try {
			fos = new FileOutputStream(matchingFile);
			bufs = new BufferedOutputStream(fos);
			dos = new DataOutputStream(bufs);
			dos.writeLong(actual_size);
		} catch (Exception e) {
		} finally {
			try {
				// Closing the DataOutputStream flushes the buffered bytes before the file is
				// closed.
				dos.close();
				bufs.close();
				fos.close();
			} catch (Exception ee) {};
		}
	}
	/**
	 * Get the messenger for Download Manager Interaction
	 * @return The messenger class to use for this app
	 */
	@Override
	public Messenger getMessengerForDownloadSerice() {
		// There is no downloader service here, so no messenger is offered.
		return null;
	}

}
