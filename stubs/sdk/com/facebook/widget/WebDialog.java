package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

/**
 * Stand-in of the Facebook SDK's WebDialog: a Dialog holding a WebView on the dialog's URL (its
 * action under DIALOG_URL, or the URL given, with the parameters and redirect_uri=SUCCESS_URL).
 * When the page goes to SUCCESS_URL the listener gets that URL's query parameters, or a
 * FacebookException when one of them is "error"; cancelling the dialog gives a
 * FacebookOperationCanceledException.
 */
public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static String DIALOG_URL = "https://m.facebook.com/dialog/";
	public static final String SUCCESS_URL = "fbdialog://success";

	public WebDialog(Context context, String action, Bundle parameters, int theme, OnCompleteListener listener) {
		super(context, theme);
		open(DIALOG_URL + action, parameters, listener);
	}

	public WebDialog(Context context, String action, String url, Bundle parameters, OnCompleteListener listener) {
		super(context);
		open(url, parameters, listener);
	}

	private void open(String url, Bundle parameters, final OnCompleteListener listener) {
		Uri.Builder uri = Uri.parse(url).buildUpon();
		for (String key : parameters.keySet())
			uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
		uri.appendQueryParameter("redirect_uri", SUCCESS_URL);

		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(SUCCESS_URL))
					return false;
				Uri done = Uri.parse(url);
				Bundle values = new Bundle();
				for (String name : done.getQueryParameterNames())
					values.putString(name, done.getQueryParameter(name));
				dismiss();
				if (values.containsKey("error"))
					listener.onComplete(null, new FacebookException(values.getString("error")));
				else
					listener.onComplete(values, null);
				return true;
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
		setContentView(webView);
		webView.loadUrl(uri.build().toString());
	}
}
