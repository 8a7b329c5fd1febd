/*
 * Hosts the engine's GL rendering and turns Android input into native calls. Touches become begin,
 * move, end or cancel events for each pointer, and keys and keyboard text become key-down,
 * character and key-up calls. The constructor creates the renderer and stores itself in the static
 * field that the renderer's keep-screen Handler uses. The view reports itself as a text editor and
 * supplies its own input connection, so soft-keyboard text goes straight to the engine instead of
 * into an editable buffer.
 */
package com.lanmenix.RSEngine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class RSEngineSurface extends GLSurfaceView {
	private static String TAG = "RSEngineSurface";
	public static RSEngineSurface shareGLSurface = null;
    RSEngineRenderer mRenderer=null;
    
    public RSEngineSurface(Context context, String apkPath){
    	super(context);
    	mRenderer = new RSEngineRenderer(context, apkPath);
    	setRenderer(mRenderer);
        RSEngineSurface.shareGLSurface=this;
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }
    public RSEngineRenderer getRender(){
    	return mRenderer;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int touchPhase,touchId;
    	float x, y;
        int action = event.getActionMasked();

		// only the first pointer of a multi-pointer event is flagged
		boolean multicastEvent=true;

        // Primary actions report every active pointer, while pointer-down and pointer-up report
        // only the pointer that changed.
        switch (action & MotionEvent.ACTION_MASK){
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:        	
        	touchPhase=0;
        	if(action == MotionEvent.ACTION_DOWN)touchPhase = NativeInterface.Touch_Begin;
            else if(action == MotionEvent.ACTION_MOVE)touchPhase = NativeInterface.Touch_Move;
            else if(action == MotionEvent.ACTION_UP)touchPhase = NativeInterface.Touch_End;
            else if(action == MotionEvent.ACTION_CANCEL)touchPhase = NativeInterface.Touch_Cancel;
            if ( touchPhase == 0)
            	return true;
            
        	int nTouches=event.getPointerCount();
        	for(int index=0; index<nTouches; index++){
        		touchId=event.getPointerId(index);
        		x=event.getX(index);
        		y=event.getY(index);
                                                                                
            	// Coordinates are truncated to whole pixels, so x 10.7 becomes 10; the multicast
            	// flag is true only for index 0.
            	NativeInterface.nativeTouch(touchId, touchPhase, (int)x, (int)y,multicastEvent);
            	multicastEvent=false;
        	}
            return true;
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
        	touchPhase=0;
	    	if( action== MotionEvent.ACTION_POINTER_DOWN)touchPhase=NativeInterface.Touch_Begin;
	    	else if(action==MotionEvent.ACTION_POINTER_UP)touchPhase=NativeInterface.Touch_End;
	    	if ( touchPhase == 0)
            	break;
        	// getActionIndex names the secondary pointer that went down or up; other pointers get
        	// no event for this action.
        	int index=event.getActionIndex();
        	touchId=event.getPointerId(index);
        	x=event.getX(index);
        	y=event.getY(index);                     
            NativeInterface.nativeTouch(touchId, touchPhase, (int)x, (int)y,false);
            break;
            
        }

        return true;
    }
    public void onKeyboardEvent(KeyEvent evt) {
    	// getUnicodeChar returns 0 for keys with no character, so Enter and Delete are mapped to
    	// newline and backspace for the engine to still see them.
    	char c = (char)evt.getUnicodeChar();

    	if (c == '\0') {
    		if (evt.getKeyCode() == KeyEvent.KEYCODE_ENTER)
     			c = '\n';
    		else if (evt.getKeyCode() == KeyEvent.KEYCODE_DEL) 
    			c = '\b';
    	}
    	// Other keys with no character stay 0 and are dropped.
    	if ( c > 0)
    	{
    		if (evt.getAction() == KeyEvent.ACTION_DOWN) {
    			// A press sends only key-down; a release sends the character and then key-up, so
    			// one tap yields down, character, up in that order.
    			NativeInterface.nativeKey(c, true);
    		}
    		else if (evt.getAction() == KeyEvent.ACTION_UP) {
    			NativeInterface.nativeCharacter(c);
    			NativeInterface.nativeKey(c,false);
    		}
    	}   
    }
    /**
     * Each character is sent as a full down, character, up triple; for example, "ab" makes six
     * native calls.
     */
    public void onTextEvent(CharSequence text) {
    	for(int i=0; i<text.length(); i++) {
    		char c = text.charAt(i);
    		NativeInterface.nativeKey(c, true);
    		NativeInterface.nativeCharacter(c);
    		NativeInterface.nativeKey(c, false);
    	}
    }
    class RSEngineInputConnection extends BaseInputConnection {
        private RSEngineSurface inputReceiverView;
        private String composingText=new String();
        
        public RSEngineInputConnection(RSEngineSurface targetView) {
            super(targetView, true);
            this.inputReceiverView=targetView;
        }

        @Override
        public Editable getEditable() {
            return null;
        }
        
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
        	inputReceiverView.onKeyboardEvent(event);
            return false;
        }
        
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition){
        	// Committed text replaces any composition, so the pending string is discarded rather
        	// than sent twice.
        	composingText="";
        	inputReceiverView.onTextEvent(text);
        	return true;
        }

        @Override
        public boolean setComposingText (CharSequence text, int newCursorPosition){
        	// Composing text is held, not sent, until finishComposingText flushes it; for example,
        	// composing "he" then "hel" sends nothing until finishing sends "hel".
        	composingText=text.toString();
        	return true;
        }
        
        @Override
        public boolean finishComposingText (){
        	inputReceiverView.onTextEvent(composingText);
        	composingText="";
        	return true;
        }
    }
    
    @Override
    public boolean onCheckIsTextEditor() {
    	Log.i(TAG,"onCheckIsTextEditor");
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    	Log.i(TAG,"onCreateInputConnection");
        outAttrs.actionLabel = null;
        // Turns off the extract UI, the fullscreen editor and the action button, so the keyboard
        // opens over the game view.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN|EditorInfo.IME_ACTION_NONE;
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        
        return new RSEngineInputConnection(this);
    }
}
