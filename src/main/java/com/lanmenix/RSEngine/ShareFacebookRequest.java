package com.lanmenix.RSEngine;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.FacebookRequestError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Graph API call: httpMethod on graphPath (relative to GRAPH_URL) with the parameters and the
 * session's access token. The answer is reported to the ShareFacebookObject that ran it.
 */
public class ShareFacebookRequest {
	/**
	 * Base URL every graphPath is appended to.
	 */
	public static String GRAPH_URL = "https://graph.facebook.com/";
	
	protected String requestId;
	private String httpMethod;
	private String graphPath;
	private Bundle parameters;
	
	public ShareFacebookRequest(String requestId, String httpMethod, String graphPath, Bundle parameters)
	{
		this.requestId = requestId;
		this.httpMethod = httpMethod;
		this.graphPath = graphPath;
		this.parameters = parameters!=null ? parameters : new Bundle();
	}
	
	public void setRequestParameters(Map<String, String> params)
	{
		parameters = new Bundle();
		for (Map.Entry<String, String> e : params.entrySet())
			parameters.putString(e.getKey(), e.getValue());
	}
	
	public void setParameters(Bundle parameters)
	{
		this.parameters = parameters;
	}
	
	/**
	 * Makes the call in the background; the answer arrives on the UI thread: a JSON object goes
	 * to requestDidLoad, an "error" object or a failed call to requestDidFailSilent.
	 */
	class GraphHttpRequest extends AsyncTask<String, Void, JSONObject> {
		private final ShareFacebookObject fb;
		
		GraphHttpRequest(ShareFacebookObject fbo)
		{
			fb = fbo;
		}
		
		@Override
		protected JSONObject doInBackground(String... accessToken)
		{
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Connect and socket-read timeouts are both 10000 ms.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (String key : parameters.keySet())
				pairs.add(new BasicNameValuePair(key, String.valueOf(parameters.get(key))));
			pairs.add(new BasicNameValuePair("access_token", accessToken[0]));
			try
			{
				HttpUriRequest request;
				if (httpMethod.compareToIgnoreCase("POST")==0)
				{
					HttpPost post = new HttpPost(GRAPH_URL + graphPath);
					post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
					request = post;
				}
				else
					request = new HttpGet(GRAPH_URL + graphPath + "?" + URLEncodedUtils.format(pairs, "UTF-8"));
				// Graph answers JSON with errors too, whatever the status.
				HttpResponse response = httpclient.execute(request);
				return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
			catch (IOException e)
			{
			}
			catch (JSONException e)
			{
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(JSONObject answer)
		{
			super.onPostExecute(answer);
			JSONObject error = answer!=null ? answer.optJSONObject("error") : null;
			if (answer==null)
				requestDidFailSilent(new FacebookRequestError(-1, "facebook", "Graph request failed"), fb);
			else if (error!=null)
			{
				requestDidFailSilent(new FacebookRequestError(error.optInt("code", -1), error.optString("type"), error.optString("message")), fb);
			}
			else
			{
				Map<String, Object> data = new HashMap<String, Object>();
				Iterator<String> keys = answer.keys();
				while (keys.hasNext())
				{
					String key = keys.next();
					data.put(key, answer.opt(key));
				}
				requestDidLoad(answer.has("id") ? answer.optString("id") : null, fb, data);
			}
			// A request that handed its work on and renamed itself is dropped here.
			fb.doPostRequestFromQueue();
		}
	}
	
	/**
	 * Starts the call from the UI thread with the session's current access token.
	 */
	public void performRequest(Activity activity, final ShareFacebookObject fb)
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new GraphHttpRequest(fb).execute(fb.getAccessToken());
			}
		});
	}
	
	public void requestDidLoad(String result, ShareFacebookObject fb, Map<String, Object> data)
	{
		fb.handleExternalRequestLoaded(requestId, result, data);
	}
	
	public void requestDidFailSilent(FacebookRequestError error, ShareFacebookObject fb)
	{
		fb.handleExternalRequestFailed(requestId, error);
	}
	
	public void requestDidCancelLogin(ShareFacebookObject fb)
	{
		fb.handleExternalRequestCancelled(requestId);
	}
}
