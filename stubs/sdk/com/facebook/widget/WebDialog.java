package com.facebook.widget;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import com.facebook.FacebookException;
// SKELETON
public class WebDialog extends Dialog {
	public interface OnCompleteListener { void onComplete(Bundle values, FacebookException error); }
	public WebDialog(Context context, String action, Bundle parameters, int theme, OnCompleteListener listener) { super(context); }
	public WebDialog(Context context, String action, String url, Bundle parameters, OnCompleteListener listener) { super(context); }
}
