/*
 * Makes sure an app's resource archives (an optional zip bundled in the APK assets and any number
 * of registered expansion files) are downloaded and then extracted into a per-package directory on
 * external storage, and reports the result to a client. PrepareResources first checks that each
 * registered expansion file is present. If one is missing, it starts the downloader service and
 * creates a client stub. Once all are delivered, it extracts one archive at a time on a background
 * thread and then calls PrepareResources again on the UI thread, until every archive is unpacked.
 * An archive counts as unpacked when a signature file in the target directory holds a long equal
 * to the archive's byte length. init must run before PrepareResources, because the stored activity
 * and client are used throughout.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

// THIS CLASS REQUIRES - com.google.android.vending.expansion.downloader package (supplied with Google SDK))
public class GooglePlayResourceWizard implements IResourceWizard
{
	private String TAG = "ResourceWizard";
	
	  /**
	   * Prefix of the signature files that mark an archive as unpacked
	   */
	  public static final String ARCHIVE_SIGNATURE_PREFIX = "unpacked-";
	  
	  /**
	   * getUnpackedDataPath puts this between the external storage root and the package name,
	   * giving for example /Android/data/ on a system whose separator is '/'.
	   */
	  public static final String UNPACKED_EXP_PATH = File.separator + "Android" + File.separator + "data" + File.separator;
	
	  /**
	   * Expansion files registered through AddAPK. This stays null until the first call, and null
	   * is treated as having no expansion files to check or unpack.
	   */
	  private List<XAPKFile> XAPKS = null;
	  /**
	   * Asset path of the zip bundled in the APK, or null when there is none. When set, it is
	   * checked and extracted before any expansion file.
	   */
	  private String built_in_arch = null;
	
	  /**
	   * Describes one expansion file by its main or patch flag, version and expected size, and
	   * answers whether the file is on disk and whether it has been extracted.
	   */
	  class XAPKFile
	  {
		  private String TAG = "ResourceWizard.XAPKFile";
		  
		  public final boolean mIsMain;
	      public final int mFileVersion;
	      public final long mFileSize;
	
	      XAPKFile( boolean isMain, int fileVersion, long fileSize ){
	          mIsMain = isMain;
	          mFileVersion = fileVersion;
	          mFileSize = fileSize;
	      }
	      
	      /**
	       * A negative expected size means the size is not known, so the mere existence of the
	       * saved file counts. Otherwise Helpers.doesFileExist is asked to match the name and
	       * mFileSize.
	       */
	      public boolean Delivered( Context ctx )
	      {
	    	  String apkPath = this.getXAPKFileName(ctx);
	    	  boolean exists;
	    	  
	    	  if( mFileSize < 0 ) {
	    		  File fileForNewFile = new File( Helpers.generateSaveFileName(ctx, apkPath) );
	    		  exists = fileForNewFile.exists();
	    	  } else {
	    		  Log.i( TAG, "Delivered? FileName=" + apkPath );
	    		  exists = Helpers.doesFileExist( ctx, apkPath, mFileSize, false );
	    	  }
	    	  
	    	  return exists;
	      }
	      
	      public boolean Unpacked( Context ctx )
	      {
	    	  return IsResourceArchiveUnpacked( ctx, this.getXAPKFileName(ctx), false );
	      }
	      
	      /**
	       * The downloader helpers derive this name from the main flag and version. The same name
	       * keys both the saved file and its signature file.
	       */
	      public String getXAPKFileName( Context ctx ) {
	    	    return Helpers.getExpansionAPKFileName(ctx, mIsMain, mFileVersion);
	      }
	  }
	  
	  /**
	   * Returns true only when both sizes are positive and equal, for example a 52000-byte archive
	   * whose signature holds 52000. A missing archive or signature reads as 0 and gives false,
	   * and an archive replaced by one of a different size is extracted again.
	   */
	  public static boolean IsResourceArchiveUnpacked( Context ctx, String archFilePath, boolean fromAPK )
	  {
		  long archSize = getArchiveSize( ctx, archFilePath, fromAPK );
		  long signatureSize = getSignatureSize( ctx, archFilePath, fromAPK );
		  return archSize > 0 && signatureSize > 0 && (archSize == signatureSize);
	  }
	  
	  /**
	   * Called before extraction starts, so an interrupted unpack leaves no matching signature
	   * behind.
	   */
	  public static void deleteSignature( Context ctx, String archFilePath, boolean fromAPK )
	  {
		  String signatureName = getArchiveSignature( archFilePath, fromAPK );
		  String unpackedDataPath = getUnpackedDataPath( ctx );
		  File signatureFile = new File(unpackedDataPath, signatureName);
		  signatureFile.delete();
	  }
	  
	  /**
	   * The bundled archive always maps to unpacked-APK. An expansion file maps to the prefix plus
	   * its file name, so a path ending in data.zip gives unpacked-data.zip.
	   */
	  public static String getArchiveSignature( String archFilePath, boolean fromAPK )
	  {
		  String signature;
		  
		  if( fromAPK ) {
			  signature = ARCHIVE_SIGNATURE_PREFIX + "APK";
		  } else {
			  File arcFile = new File(archFilePath);
			  String fileName = arcFile.getName();
			  signature = ARCHIVE_SIGNATURE_PREFIX + fileName;
		  }
		  
		  return signature;
	  }
	  
	  /**
	   * For the bundled archive, the size is the length of its asset descriptor. For an expansion
	   * file, it is the length of the saved file. Any exception leaves 0, which
	   * IsResourceArchiveUnpacked treats as not unpacked.
	   */
	  public static long getArchiveSize( Context ctx, String archFilePath, boolean fromAPK )
	  {
	    	  long archiveSize = 0;
	    	  
	    	  if( fromAPK ) {
	    		  try {	    			  
			    	  AssetFileDescriptor fd = ctx.getAssets().openFd(archFilePath);
			    	  archiveSize = fd.getLength();
			    	  fd.close();
	    		  } catch( Exception e ) {
	    			  ;
	    		  }
	    	  } else {
	    		  try {	    			  
	    			  File archFile = new File(Helpers.generateSaveFileName(ctx, archFilePath));
	    			  archiveSize = archFile.length();
	    		  } catch( Exception e ) {
	    			  ;
	    		  }
	    	  }
	          
	          return archiveSize;
	  }
	  
	  /**
	   * Reads back the single long that storeSignature wrote into the unpacked data directory.
	   */
	  public static long getSignatureSize( Context ctx, String archFilePath, boolean fromAPK )
	  {
	    	  long signatureSize = 0;
	    	  FileInputStream fis = null;
	          DataInputStream dis = null;
	          
	    	  String signatureName = getArchiveSignature( archFilePath, fromAPK );
	    	  String unpackedDataPath = getUnpackedDataPath( ctx );
	    	  File signatureFile = new File(unpackedDataPath, signatureName);
	    	  
	          try {
	                    fis = new FileInputStream(signatureFile);
	                    dis = new DataInputStream(fis);
	                    signatureSize = dis.readLong();
	          } catch (Exception e) {
	                  // missing or unreadable signature counts as size 0
	          }
	          finally {
	        	  try {
	        		  fis.close();
	        		  dis.close();
	        	  } catch( Exception e ) {
	        		  ;
	        	  }
	          }
	          return signatureSize;
	  }

	  /* Returns the path on external storage where
	   * the resource of the application are unpacked.
	   * For ex.
	   * /mnt/sdcard/Android/data/[YOUR PACK]
	   * Where [YOUR PACK] = getPackageName()
	   * 
	   */
	  public static String getUnpackedDataPath( Context ctx )
	  {
	    	File sdcard = Environment.getExternalStorageDirectory();
	        return sdcard.toString() + UNPACKED_EXP_PATH + ctx.getPackageName();
	  }
	  
	  /**
	   * Records the archive's current size as a big-endian long, the form getSignatureSize reads.
	   * Exceptions while writing are swallowed, in which case the archive will not count as
	   * unpacked.
	   */
	  public static void storeSignature( Context ctx, String archFilePath, boolean fromAPK )
	  {
		  long archiveSize = getArchiveSize( ctx, archFilePath, fromAPK );
		  
		  // write the signature for future
		  String signatureName = getArchiveSignature( archFilePath, fromAPK );
		  String unpackedDataPath = getUnpackedDataPath(ctx);
		  File signatureFile = new File(unpackedDataPath, signatureName);
		  
	      FileOutputStream fos = null;
	      BufferedOutputStream bfos = null;
	      DataOutputStream dos = null;
	      
	      try {
	    	  fos = new FileOutputStream(signatureFile);
	    	  bfos = new BufferedOutputStream(fos);
              dos = new DataOutputStream(bfos);
              dos.writeLong(archiveSize);
	      } catch( Exception e ) {
	    	  
	      }
	      finally {
	    	  try {
	    		  dos.close();
	    		  bfos.close();
	    		  fos.close();
	    	  } catch( Exception e ) {
	    		  ;
	    	  }
	      }
	  }
	
	  /**
	   * Registration order is the order in which ResourcesUnpacked checks the files and
	   * UnpackResources extracts them.
	   */
	  public void AddAPK( boolean isMain, int fileVersion, long fileSize )
	  {
		  if( XAPKS == null ) {
			  XAPKS = new ArrayList<XAPKFile>();
		  }
		  
		  XAPKS.add( new XAPKFile( isMain, fileVersion, fileSize ) );
	  }
	  
	  public void SetBuiltInResourceArchive( String archFilePath )
	  {
		  built_in_arch = archFilePath;
	  }

	/**
	 * The downloader service class is passed to the downloader library both to start the download
	 * and to create the client stub.
	 */
	public GooglePlayResourceWizard( Class<?> ClsDownloaderService ) {
		UnpackingInProgress = false;
		
		DownloaderServiceClass = ClsDownloaderService;
	}
	
    /**
     * Created only when a download has to start. While it is null, onResume and onStop have no
     * service connection to manage.
     */
    public IStub mDownloaderClientStub;
    private Class<?> DownloaderServiceClass = null;
    /**
     * Set on the UI thread just before an extraction thread starts and cleared on the UI thread
     * when it ends. While it is set, UnpackResources returns at once, so only one archive is
     * extracted at a time.
     */
    private boolean UnpackingInProgress = false;
    private Activity activity = null;
    private IResourceWizardClient client = null;
    
    /**
     * Returns null until PrepareResources has created the stub for a download.
     */
    public Messenger getMessengerForDownloadSerice()
    {
    	if( mDownloaderClientStub != null ) {
    		return mDownloaderClientStub.getMessenger();
    	}
    	
    	return null;
    }
    
	public void init( Activity activity, IResourceWizardClient client )
	{
		this.activity = activity;
		this.client = client;
	}
	
	/**
	 * Disconnects the stub first, then re-checks every registered file, because a reported success
	 * is still checked against the expected names and sizes before anything is unpacked.
	 */
	public void onFinishedDownload( boolean success ) // after downloader finishes - check now is everything was delivered right
	{
		onStop( activity ); // free the resources used by downloaded
		
		if( success ) {
			
			if( ResourcesDelivered() ) {
				
				PrepareResources( false ); // after few prep. operations can inform client that we are done
				
			} else {
				Log.i( TAG, "Wrong package has beed downloaded! WTF??" );
				
				if( client != null ) client.OnResourceWizardFail();
			}
			
		} else {
			Log.i( TAG, "Download has failed!" );
			
			if( client != null ) client.OnResourceWizardFail();
		}
	}
	
	public void PrepareResources()
	{
		PrepareResources( false );
	}
	
    /**
     * NestedCall limits the retry after the downloader reports that no download is needed to one
     * level. A repeated mismatch therefore ends in OnResourceWizardFail instead of recursing
     * again.
     */
    private void PrepareResources( boolean NestedCall )
    {
    	if( ResourcesDelivered() ) {
    		
    		if( ResourcesUnpacked() ) {
    			
    			client.OnResourceWizardSuccess();
    			
    		} else {
    			String targetPath = getUnpackedDataPath( activity );
    			
	    		File destination = new File( targetPath );
		        // The directory must exist for extraction to write files. If creating it fails,
		        // this is only logged and UnpackResources still runs.
		        destination.mkdirs();
		        
		        if( !destination.exists() )
		        {
		        	Log.e( TAG, "PrepareResources: Failed to create target directory: " + targetPath );
		        	Log.e( TAG, "Had not you forgot to add WRITE_EXTERNAL_STORAGE?" );
		        }
		        
    			UnpackResources();
    		}
    		
    	} else {
    		
            // Build an intent that we will use to start the main activity if download is required 
            Intent notifierIntent = new Intent(activity, activity.getClass());
            // The pending intent built from this brings back the same activity class.
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,
                    notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        	
            int startResult = 0;
            
            // Attempt to start the download
            try {
            
	                // A nonzero result means the library started a download. Creating the stub
	                // then casts the activity to IDownloaderClient, so the activity must implement
	                // that interface.
	                startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
	                		activity, pendingIntent, DownloaderServiceClass );            
                       
	            if (0 != startResult) {
	                // Download is required
	            	Log.i( TAG, "Download is to be started" );
	            	
	                // Construct the DownloaderClientStub
	                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub((IDownloaderClient)activity, DownloaderServiceClass);
	            } else {
	            	
	            	// The files may now appear delivered, so a single nested retry reaches the
	            	// unpack branch.
	            	if( ResourcesDelivered() && !NestedCall ) {
	            		Log.i( TAG, "No download required - trying again to PrepareResources" );
	            		PrepareResources( true );
	            	} else {
	            		Log.i( TAG, "No download required - but resources are not delivered? WTF??" );
	            		
	            		if( client != null ) client.OnResourceWizardFail();
	            	}
	            }
            } catch( Exception e ){
            	// Any exception raised while starting the service or creating the stub, including
            	// a failed cast, is reported to the client as a failure.
            	Log.i( TAG, "No download service class found! WTF??" );
            	
            	if( client != null ) client.OnResourceWizardFail();
            }
    	}
    }
    
    /**
     * Returns true when no expansion files are registered, and false as soon as one registered
     * file fails its Delivered check.
     */
    protected boolean ResourcesDelivered()
    {
    	if( XAPKS != null ) {
	    	for( XAPKFile xAPK : XAPKS ) {
	    		if( !xAPK.Delivered( activity ) ) {
	    			return false;
	    		}
	    	}
    	}
    	
    	return true;
    }
    
    /**
     * The bundled archive, when set, must be unpacked first. After that, every registered
     * expansion file must carry a matching signature.
     */
    protected boolean ResourcesUnpacked()
    {
    	if( built_in_arch == null || IsResourceArchiveUnpacked( activity, built_in_arch, true ) ) {
    	
	    	if( XAPKS != null ) {
		    	for( XAPKFile xAPK : XAPKS ) {
		    		if( !xAPK.Unpacked(activity 		) ) {
		    			return false;
		    		}
		    	}
	    	}
    	} else {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Starts at most one extraction per call: the bundled archive if it is not unpacked, otherwise
     * the first expansion file that is not unpacked. On success, the completion calls
     * PrepareResources, which leads back here for the next archive.
     */
    protected void UnpackResources()
    {
    	if( UnpackingInProgress ) return;
    	
    	// 	-	Get data Path
		String targetPath = getUnpackedDataPath( activity );
    	
    	// - Check built in archive
    	if( built_in_arch != null && !IsResourceArchiveUnpacked( activity, built_in_arch, true ) ) {
    		
    		// The flag is set before the thread starts, so a second call made in the meantime
    		// returns early.
    		UnpackOperationInProgress(true);
    		UnzipFile( built_in_arch, targetPath, true);
    		
    	} else if( XAPKS != null ) {
	    	for( XAPKFile xAPK : XAPKS ) {
	    		if( !xAPK.Unpacked(activity) ) {
	    			
	    			// - set status to InProgress
	    			UnpackOperationInProgress(true);
	    			UnzipFile( xAPK.getXAPKFileName( activity ) , targetPath, false);
	    			return;
	    		}
	    	}
	    }
    }
	
    /**
     * Canonical paths resolve ".." and links, so an entry such as ../x that lands outside
     * targetDir throws instead of being written. A separator is appended to the base path so that
     * a sibling such as /data/appX does not pass as being inside /data/app. The returned file is
     * the non-canonical one.
     */
    private static File resolveEntryFile( String targetDir, String entryName ) throws IOException
    {
        File targetFile = new File( targetDir, entryName );
        File base = new File( targetDir ).getCanonicalFile();
        File resolved = targetFile.getCanonicalFile();
        String basePath = base.getPath();
        if( !basePath.endsWith( File.separator ) ) {
            basePath += File.separator;
        }
        if( !resolved.equals( base ) && !resolved.getPath().startsWith( basePath ) ) {
            throw new IOException( "Zip entry is outside of the target directory: " + entryName );
        }
        return targetFile;
    }

    /**
     * Replaces any existing file and creates missing parent directories. The caller's stream stays
     * open, which lets a ZipInputStream move on to its next entry afterwards.
     */
    protected void UnpackSingleEntry( InputStream inputStream, File targetFile ) throws IOException
    {
        targetFile.delete();
        targetFile.getParentFile().mkdirs();
        
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        
        try {
        
        	fos = new FileOutputStream( targetFile );
        	bos = new BufferedOutputStream(fos);
        
        	IOUtils.copy( inputStream, bos );
        } finally {
        	
        	bos.close();
        	fos.close();	        	
        }	
    }
    

    /**
     * Runs on a background thread below normal priority. The signature is deleted first and
     * written again only if extraction succeeds.
     */
    public void UnzipFile( final String archFilePath, final String targetDir, final boolean fromAPK )
    {
    	Log.i( TAG, "ResourceWizard.UnzipFile: " + archFilePath + " into: " + targetDir + " From APK: " + (fromAPK ? "YES" : "NO"));
    	
    	// init running thread
    	Thread thread = new Thread() {
    	    public void run() {
    	    	
    	    	Log.i( TAG, "ResourceWizard.UnzipFile run()" );
    	    	
    	    	deleteSignature( activity, archFilePath, fromAPK );
    	    	
    	    	// start unpacking archive
    	    	
    	    	boolean success = false;
    	    	
    	    	if( fromAPK ) {
    	    		success = UnzipAPKFileThread( archFilePath, targetDir );
    	    	} else {
    	    		// Expansion files are opened by their full saved path, while the bundled
    	    		// archive is read by asset name.
    	    		success = UnzipFileThread( Helpers.generateSaveFileName(activity, archFilePath), targetDir);
    	    	}
    	    	
    	    	// mark the archive as unpacked
    	    	if( success ) {
    	    		GooglePlayResourceWizard.storeSignature( activity, archFilePath, fromAPK );
    	    	}
    	    	
    	    	final boolean succeeded = success;
    	    	// On the UI thread, the in-progress flag is always cleared, and PrepareResources
    	    	// continues only on success. Failures were already reported to the client by the
    	    	// extraction method.
    	    	activity.runOnUiThread(new Runnable() {
    	    			public void run() {
    	    				UnpackOperationInProgress(false);
    	    			
    	    				if( succeeded ) {
    	    					PrepareResources();
    	    				}
    	    			}
    	    	});
    	        
    	    }
    	};
    	
    	// run the unzipping thread
    	thread.setPriority(Thread.NORM_PRIORITY - 2);
    	thread.start();
    }
	
	/**
	 * Extracts an expansion file through random access. Progress is the compressed size of the
	 * finished entries divided by the archive's length on disk, so 30 MB done of a 120 MB file
	 * reports 0.25.
	 */
	public boolean UnzipFileThread( final String archFilePath, final String targetDir)
	{
	      activity.runOnUiThread(new Runnable() { public void run() {
    	  	// inform UI about unpacking process
	    	  	if( client != null ) {
	    	  		client.DisplayUnpackingProgress(archFilePath, "", 0.0f);
	    	  	}
  	      } });

		  ZipFile zipArchive = null;
		  try {
			  File archFile = new File(archFilePath);
			  final long totalSize = archFile.length();
			  long currentSize = 0;
			  
			  zipArchive = new ZipFile(archFile);
	
			  // read all entries
			  Enumeration<? extends ZipEntry> entries = zipArchive.entries();
			  // The first entry is taken before checking whether there are more, so an archive
			  // with no entries throws here and takes the failure path.
			  ZipEntry entry = entries.nextElement();
			  
			  while (true) {
			    String filePath = entry.getName();
			    
			    File targetFile = resolveEntryFile(targetDir, filePath);
			    final float progress = ((float)currentSize) / ((float)totalSize);
			    
			    	// inform UI about unpacking process
			    activity.runOnUiThread(new Runnable() { public void run() {
			    	if( client != null ) {
			    		client.DisplayUnpackingProgress(archFilePath, filePath, progress);
			    	}
			    } });
		
			    if (entry.isDirectory()) {
			    	// This entry is a directory
			        targetFile.mkdirs();
			    } else {
			    	// This entry is a file
			    	BufferedInputStream bis = new BufferedInputStream(zipArchive.getInputStream(entry));
			    	
			    	UnpackSingleEntry(bis, targetFile);
			    	
			        bis.close();
			    }
		
			    if (entries.hasMoreElements()) {
			      // Each entry's size is added only after it has been written, so the progress
			      // shown for an entry does not include that entry.
			      currentSize += entry.getCompressedSize();
			      entry = entries.nextElement();
			    } else {
			      break;
			    }
			  }
			} catch (Exception e) {
				Log.e(TAG, "UnzipFileThread error! MSG: " + e.toString() + " " + e.getMessage() );
				
				if( client != null ) {
					final String exMessage= e.getLocalizedMessage();
					activity.runOnUiThread(new Runnable() { public void run() {
						client.OnResourceWizardFail( exMessage );
					} });
				}
				
				return false;
			} finally {
				// Closing the archive also closes an entry stream that a failed write left open.
				try {
					zipArchive.close();
				} catch (Exception e) {}
			}
			
			return true;
	};
	
	/**
	 * Assets offer no file to open randomly, so the archive is read in order through
	 * ZipInputStream. The total size is not known, so every entry reports a fixed progress of 0.5.
	 */
	public boolean UnzipAPKFileThread( final String archFilePath, final String targetDir)
	{
	      activity.runOnUiThread(new Runnable() { public void run() {
    	  	// inform UI about unpacking process
	    	  	if( client != null ) {
	    	  		client.DisplayUnpackingProgress(archFilePath, "", 0.0f);
	    	  	}
	      } });

		  ZipInputStream zipStream = null;	          
          BufferedInputStream bs = null;
          
	      boolean success = true;
	            	            
          try {        
              	bs = new BufferedInputStream(activity.getAssets().open(archFilePath));          
	          	zipStream = new ZipInputStream(bs);

		  		// read all entries
	          	ZipEntry entry = zipStream.getNextEntry();
	              
		    	while (entry != null) {
					
		    		String filePath = entry.getName();
					    
				    File targetFile = resolveEntryFile(targetDir, filePath);						
					    
				    	// inform UI about unpacking process
				    activity.runOnUiThread(new Runnable() { public void run() {
				    	if( client != null ) {
				    		client.DisplayUnpackingProgress(archFilePath, filePath, 0.5f);
				    	}
				    } });
		
				    if (entry.isDirectory()) {
				    	// This entry is a directory
				        targetFile.mkdirs();
				    } else {
				    	// This entry is a file
				    	UnpackSingleEntry( zipStream, targetFile );
				    }
		
	              entry = zipStream.getNextEntry();
				}
	          	    
			} catch (Exception e) {
				Log.e(TAG, "UnzipAPKFileThread error! MSG: " + e.toString() + " " + e.getMessage() );
				
				success = false;
				
				if( client != null ) {
					final String exMessage= e.getLocalizedMessage();
					activity.runOnUiThread(new Runnable() { public void run() {
						client.OnResourceWizardFail( exMessage );
					} });
				}
				
			} finally {
	        	try {
	        		zipStream.close();
	                bs.close();
	            } catch( Exception e ) {
	            		;
	            }
			}
			
			return success;
	};

	/**
	 * Reconnects the stub only when a download was started.
	 */
	public void onResume() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(activity);
        }
    }

    /**
     * Also replaces the stored activity, which later file checks and extractions use.
     */
    public void onStop(Activity activity) {
    	
    	this.activity = activity; // keep ref.
    	
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(activity);
        }
    }
    
    private void UnpackOperationInProgress( boolean inprog )
    {
    	this.UnpackingInProgress = inprog;
    }
}
