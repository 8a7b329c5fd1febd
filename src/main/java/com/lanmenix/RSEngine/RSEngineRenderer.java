/*
 * Connects GLSurfaceView's renderer callbacks to the native engine: surface creation initialises
 * it with the APK path, size changes resize it, and each frame renders. The constructor stores
 * itself, the context and the APK path in static fields and loads the native library, so it must
 * run before any NativeInterface call. Keep-screen-on requests from the GL thread are passed to a
 * Handler, which applies them to the shared surface view.
 */
package com.lanmenix.RSEngine;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RSEngineRenderer implements GLSurfaceView.Renderer {
	private static String TAG = "RSEngineRenderer";
	private static Context context;
	public static RSEngineRenderer shareRenderer=null;
	
	/**
	 * The Handler is bound to the looper of the thread that builds the renderer. The flag is
	 * cleared on first handling, so several quick requests apply only the latest value once.
	 */
	private Handler handler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg) { 
	    	if(isSetKeepScreen){
	    		isSetKeepScreen=false;
	    		RSEngineSurface.shareGLSurface.setKeepScreenOn(newKeepScreenValue);
	    	}
	    }
	};
	
	private boolean isSetKeepScreen=false;
	private boolean newKeepScreenValue=false;
	
	/**
	 * Called by the engine from the GL thread; the handler applies the value to the view.
	 */
	public void setKeepScreenOn(boolean value) {
		newKeepScreenValue = value;
		isSetKeepScreen = true;
		handler.sendEmptyMessage(0);
	}
	
	public RSEngineRenderer(Context context, String apkPath) {
		RSEngineRenderer.context = context;
		RSEngineRenderer.shareRenderer = this;
		RSEngineRenderer.apkPath = apkPath;
		// Loading the library here ensures it is present before the GL thread calls
		// onSurfaceCreated.
		System.loadLibrary("RSEngine");
	}
	
	public void onDrawFrame(GL10 gl) {
		NativeInterface.nativeRender();
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		int width,height;
		int orientation = context.getResources().getConfiguration().orientation;
        
        if(orientation==Configuration.ORIENTATION_LANDSCAPE){
        	width=w; height=h;
        	Log.i(TAG, "ORIENTATION_LANDSCAPE");
        }
        else if(orientation==Configuration.ORIENTATION_PORTRAIT){
        	// In portrait the reported width and height are swapped before reaching native code;
        	// for example, a 720x1280 portrait surface is passed as 1280x720.
        	width=h; height=w;
        	Log.i(TAG, "ORIENTATION_PORTRAIT");
        }
        else{
        	width=w; height=h;
        	Log.i(TAG, "Other orientation!");
        }
        
		NativeInterface.nativeResize(width, height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		NativeInterface.nativeInit(apkPath);
	}

	static String apkPath;
}
