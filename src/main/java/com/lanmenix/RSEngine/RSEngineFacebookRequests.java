/*
 * Defines the request types that the share layer queues on a ShareFacebookObject. Each type either
 * presets a Graph path and parameters for the inherited request logic, or overrides performRequest
 * to show a web dialog or start a download. Outcomes go back to fb.handleExternalRequestLoaded,
 * handleExternalRequestCancelled or handleExternalRequestFailed, or through the inherited
 * requestDidLoad family, keyed by requestId. Graph responses reach requestDidLoad as a Map whose
 * "data" entry may hold a JSONObject or a JSONArray. Overrides reshape that entry into quoted
 * "key":"value" text before passing it on, and the friend-picture lookup chains into a second
 * queued request that downloads the image in the background.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSEngineFacebookRequests {
	 /**
	  * Posts a link story to the user's own feed, built from the feed's link, name and description
	  * plus an optional picture.
	  */
	 public static class RSFacebookPostFeedRequest extends ShareFacebookRequest{
	 	public RSFacebookPostFeedRequest(String requestId, ShareFacebookFeed feed){
    		super(requestId,"POST","me/feed",null);
    		Map<String,String> params=new HashMap<String,String>();
    		params.put("link", feed.appLink);
    		params.put("name", feed.appName);
    		params.put("caption", "by Sample Games");
    		params.put("description", feed.postDescription);
    		// The picture key is sent only when an image URL is given, so a null postImg leaves it
    		// out of the post.
    		if(feed.postImg!=null)
    			params.put("picture", feed.postImg);
    		setRequestParameters(params);
    	}
    	
    	/**
    	 * Gives performRequest a way to reach the inherited Graph call from inside its Runnable,
    	 * where super would refer to the Runnable's own superclass.
    	 */
    	public void performOriginalRequest(Activity activity, ShareFacebookObject fb){
    		super.performRequest(activity,fb);
    	}
    	/**
    	 * Moves to the UI thread, then posts at once if the session is valid, or passes the
    	 * requestId to fb._handleExternalRequestForLogin instead of posting.
    	 */
    	public void performRequest(Activity activity, final ShareFacebookObject fb){
    		final RSFacebookPostFeedRequest _request=this;
    		activity.runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				if (fb.isSessionValid()){
    					_request.performOriginalRequest(activity,fb);
            		}
            		else {
    					fb._handleExternalRequestForLogin(activity, _request.requestId);
    				}	
    			}
    		});
    	}
    }
    
    /**
     * Shows the apprequests web dialog instead of making a Graph call, because performRequest is
     * overridden to build the dialog itself.
     */
    public static class RSFacebookSendRequestToUserDialogRequest extends ShareFacebookRequest{
    	String message, to, filter, title;
    	
    	RSFacebookSendRequestToUserDialogRequest(String _message, String _to, String _filter, String _title, String _requestId){
    		super(_requestId,"GET","NA",null);
    		message=_message;
    		to=_to;
    		filter=_filter;
    		title=_title;
    	}
    	
    	public void performRequest(Activity activity, final ShareFacebookObject fb){
    		final String _requestId=requestId;
    		final WebDialog.OnCompleteListener listener=new WebDialog.OnCompleteListener() {    			
    			@Override
    			public void onComplete(Bundle values, FacebookException error) {
    				if(error==null){
    					boolean requestCancelled=false;
    					// A normal close that has values but neither a request key nor a to[0] key
    					// counts as cancelled, and a null bundle counts as sent. For example, {}
    					// gives cancelled and {request: ...} gives loaded.
    					if(values!=null&&!values.containsKey("request")&&!values.containsKey("to[0]")){
    						requestCancelled=true;
    					}
    					if(requestCancelled)
    						fb.handleExternalRequestCancelled(_requestId);
    					else
    						fb.handleExternalRequestLoaded(_requestId, null, null);
    				}
    				else{
    					// A user close arrives as FacebookOperationCanceledException and is
    					// reported as cancelled, not failed; any other error becomes a failure
    					// carrying its message.
    					if(error instanceof FacebookOperationCanceledException)
    						fb.handleExternalRequestCancelled(_requestId);
    					else
    						fb.handleExternalRequestFailed(_requestId, new FacebookRequestError(-1,error.getMessage(),"Like via dialog failed"));
    				}
    			}
    		};
    		activity.runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				// Only non-null fields are copied, so omitted ones are simply absent from the
    				// dialog parameters.
    				Bundle params = new Bundle();
    				if (message!=null)
    					params.putString("message", message);
    				if (to!=null)
    					params.putString("to", to);
    				if (filter!=null)
    					params.putString("filter", filter);
    				if (title!=null)
    					params.putString("title", title);
    				
    	            // The dialog is built and shown on the UI thread, and the listener above
    	            // reports the result under the captured requestId.
    	            WebDialog dialog = new WebDialog(activity, "apprequests",params, 0, listener);
    	            dialog.show();
    			}
    		});
    	}
    }
	 
	 /**
	  * Downloads an image URL to a file path and, on success, reports the result string given to
	  * the constructor under this requestId.
	  */
	 public static class RSFacebookDownloadFriendPictureRequest extends ShareFacebookRequest{
	    	String url, path;
	    	String resultStr;
	    	
	    	RSFacebookDownloadFriendPictureRequest(String _urlToDownload, String _pathToSave, String _resultString,String _requestId){
	    		super(_requestId,"GET","NA",null);
	    		url=_urlToDownload;
	    		path=_pathToSave;
	    		resultStr=_resultString;
	    	}
	    	
	    	/**
	    	 * Runs the HTTP GET off the UI thread with params url then path; onPostExecute
	    	 * delivers the outcome back on the UI thread.
	    	 */
	    	class DownloadFriendPictureHttpRequest extends AsyncTask<String, Void, Boolean>{
	    		private final String requestId;
	    		private final ShareFacebookObject refFbo;
	    		public DownloadFriendPictureHttpRequest(String rid, ShareFacebookObject fbo){
	    			requestId=rid;
	    			refFbo=fbo;
	    		}
	    		protected Boolean doInBackground(String... params){
	    			//timeouts
	    			HttpClient httpclient = null;
	            BasicHttpParams httpParameters = new BasicHttpParams();
	            // Connect and read timeouts are both 10 seconds, so a stalled server ends as a
	            // failure instead of a hung task.
	            int timeoutConnection = 10000;
	            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	            int timeoutSocket = 10000;
	            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	            httpclient = new DefaultHttpClient(httpParameters);
		    		try{
		    			String uri=params[0];
		    			String pathToSave=params[1];
		    			HttpUriRequest req=new HttpGet(uri);
		    			HttpResponse r=httpclient.execute(req);
		    			StatusLine statusLine= r.getStatusLine();
		    			int statusCode=statusLine.getStatusCode();
		    			if(statusCode==HttpStatus.SC_OK){
		    				final File file = new File( pathToSave );
	             	   // Missing parent directories are created first; a file already at the path
	             	   // is overwritten.
	             	   file.getParentFile().mkdirs();
		    				FileOutputStream out= new FileOutputStream(file);
		    				// The stream is closed in finally, so a failed write still releases
		    				// the file before the IOException reaches the catch below.
		    				try{
		    					r.getEntity().writeTo(out);
		    				} finally {
		    					out.close();
		    				}
		    				return true;
		    			}
		    			else{
		    				// The body, if any (a 204 has none), is closed to release the connection.
		    				// The thrown IOException is caught below and turns into false.
		    				if(r.getEntity()!=null)
		    					r.getEntity().getContent().close();
		    	            throw new IOException(statusLine.getReasonPhrase());
		    			}
		    				
		    		} catch (ClientProtocolException e) {

	     	    	} catch (IOException e) {
	     	    		
	     	    	}
		    		// Any protocol or I/O error, including a non-200 status, ends here as false.
		    		return false;
	    		}
	    		protected void onPostExecute(Boolean result){
	    			super.onPostExecute(result);
	    			// On success the caller receives resultStr, which for a chained picture lookup
	    			// is the "friendId":"path" pair.
	    			if(result)
	    				refFbo.handleExternalRequestLoaded(requestId, resultStr, null);
	    			else
	    				refFbo.handleExternalRequestFailed(requestId, new FacebookRequestError(-1, "facebbok", "Failed to download friend's picture"));
	    		}
	    	}

	    	public void performRequest(Activity activity, final ShareFacebookObject fb){
	    		final RSFacebookDownloadFriendPictureRequest _request=this;
	    		activity.runOnUiThread(new Runnable() {
	    			
	    			@Override
	    			public void run() {
	    				// The task is started from the UI thread; url and path become params[0]
	    				// and params[1].
	    				new DownloadFriendPictureHttpRequest(_request.requestId, fb).execute(_request.url, _request.path);
	    			}
	    		});
	    	}
	    }
	    
	    /**
	     * First step of fetching a friend's picture: it queries the picture endpoint with
	     * redirect=false so the response holds the image URL rather than image data.
	     */
	    public static class RSFacebookGetFriendPictureRequest extends ShareFacebookRequest{
	    	String path;
	    	String resultStr;
	    	
	    	RSFacebookGetFriendPictureRequest(String _friendId, String _path, int _width, int _height, String _requestId){
	    		super(_requestId,"GET",_friendId+"/picture",null);
	    		Bundle parameters=new Bundle();
	    		parameters.putString("width", String.format("%d", _width));
	    		parameters.putString("height", String.format("%d", _height));
	    		parameters.putString("redirect", "false");
	    		setParameters(parameters);
	    		path=_path;
	    		// Example: friend "42" with path "/p/a.png" gives the result string
	    		// "42":"/p/a.png".
	    		resultStr=String.format("\"%s\":\"%s\"", _friendId,_path);
	    	}
	    	
	    	@Override
	    	public void requestDidLoad(String result, ShareFacebookObject fb,Map<String, Object> data){
	    		// For a Map-typed parameter this test fails only on null, so a null response skips
	    		// both the download and the failure report.
	    		if(data instanceof Map){
	    			Object dataField=data.get("data");
	    			if(dataField instanceof JSONObject){
	    				JSONObject o=(JSONObject)dataField;
	    				try {
							String url=o.getString("url");
							//download url to file!
							RSFacebookDownloadFriendPictureRequest requestToBeAdded=new RSFacebookDownloadFriendPictureRequest(url, path, resultStr,new String(this.requestId));
							// This request's own id gets a prefix, so from here on only the queued
							// download carries the caller's id.
							this.requestId="dismissing-request:"+this.requestId;
							fb.addRequestToQueue(requestToBeAdded);
							return;	//no need to do requestDidLoad 
						} catch (JSONException e) {
							//fall through
						} 		    				
	    			}
	    			// Reached when "data" is not a JSONObject or has no url; the failure is
	    			// reported through requestDidFailSilent.
	    			super.requestDidFailSilent(new FacebookRequestError(-1, "facebook","failed to save picture"),fb);
	    		}
	    	}    	    	
	    }
	    
	    /**
	     * Turns the friends list into comma-separated "id":"name" pairs.
	     */
	    public static class RSFacebookGetFriendsRequest extends ShareFacebookRequest{
	    	RSFacebookGetFriendsRequest(String _requestId){
	    		super(_requestId,"GET","me/friends",null);
	    	}
	    	public void requestDidLoad(String result, ShareFacebookObject fb,Map<String, Object> data){
	    		Object dataField=data.get("data");
	    		String friendsListString="";
	    		if(dataField instanceof JSONArray){
	    			JSONArray a=(JSONArray)dataField;
	    			for(int i=0; i<a.length(); i++){
	    				try {
							Object o=a.get(i);
							if(o instanceof JSONObject){
								JSONObject friendInfo=(JSONObject)o;
								if(friendsListString.length()>0)
									friendsListString+=",";
								// Example: {id 1, Ann} and {id 2, Bo} give "1":"Ann","2":"Bo". An
								// entry missing id or name is skipped by the catch, and missing or
								// non-array data gives an empty string.
								friendsListString+="\""+friendInfo.getString("id")+"\":\""+friendInfo.getString("name")+"\"";
							}
						} catch (JSONException e) {
							
						}
	    			}
	    		}
	    		// The built string replaces the raw result, while the original map is still passed
	    		// along.
	    		super.requestDidLoad(friendsListString, fb, data);
	    	}
	    } 
	    
	    public static class RSFacebookGetMyCredentialsRequest extends ShareFacebookRequest{
	    	RSFacebookGetMyCredentialsRequest(String _requestId){
	    		super(_requestId,"GET","me",null);
	    	}
	    	public void requestDidLoad(String result, ShareFacebookObject fb,Map<String, Object> data){
	    		String credentialsString="";
	    		if(data instanceof Map){
	    			// The format is "id":"token", extended to "id":"token":"name" when the
	    			// response has a name; a null map leaves the string empty.
	    			credentialsString="\""+data.get("id")+"\":\""+fb.getAccessToken()+"\"";
	    			if(data.containsKey("name")){
	    				credentialsString+=":\""+data.get("name")+"\"";
	    			}
	    		}
	    		super.requestDidLoad(credentialsString, fb, data);
	    	}
	    }
	    
	    /**
	     * Likes through a web dialog on the touch site page for likeObject instead of a Graph
	     * call.
	     */
	    public static class RSFacebookLikeDialogRequest extends ShareFacebookRequest{
	    	String likeObject;
	    	RSFacebookLikeDialogRequest(String _likeObject, String _requestId){
	    		super(_requestId,"GET","NA",null);
	    		likeObject=_likeObject;
	    	}
	    	public void performRequest(Activity activity, final ShareFacebookObject fb){
	    		String urlString="http://touch.facebook.com/"+likeObject;
	    		final String _requestId=requestId;
	    		final WebDialog.OnCompleteListener listener=new WebDialog.OnCompleteListener() {    			
	    			@Override
	    			public void onComplete(Bundle values, FacebookException error) {
	    				if(error==null){
	    					// a completed like reports a permalink, or an id with share_feedback=liked
	    					boolean wasCancelled=true;
	    					if(values.containsKey("permalink")){
	    						wasCancelled=false;
	    					}
	    					else{
	    						if(values.containsKey("id")){
	    							if("liked".equalsIgnoreCase(values.getString("share_feedback")))
	    								wasCancelled=false;
		    					}
	    					}
	    					// Any other normal close, such as a bundle with neither permalink nor
	    					// a liked id, counts as cancelled.
	    					if(wasCancelled)
	    						fb.handleExternalRequestCancelled(_requestId);
	    					else
	    						fb.handleExternalRequestLoaded(_requestId, null,null);
	    				}
	    				else{
	    					if(error instanceof FacebookOperationCanceledException)
	    						fb.handleExternalRequestCancelled(_requestId);
	    					else
	    						fb.handleExternalRequestFailed(_requestId, new FacebookRequestError(-1,"facebook","Like via dialog failed"));
	    				}
	    				
	    			}
	    		};
	    		activity.runOnUiThread(new Runnable() {
	    			
	    			@Override
	    			public void run() {
	    				Bundle parameters= new Bundle();
	    				parameters.putBoolean("xme", true);
	    				 WebDialog dialog = new WebDialog(activity, "",urlString,parameters,listener);
	    				 dialog.show();				
	    			}
	    		});
	    	}
	    }
	    
	    /**
	     * Checks whether likeObject appears among the user's likes, comparing ids without regard
	     * to case.
	     */
	    public static class RSFacebookCheckLikeRequest extends ShareFacebookRequest{
	    	String likeObject;
	    	
	    	RSFacebookCheckLikeRequest(String _likeObject, String _requestId){
	    		super(_requestId,"GET","me/likes",null);
	    		likeObject=_likeObject;
	    	}
	    	public void requestDidLoad(String result, ShareFacebookObject fb,Map<String, Object> data){
	    		Object dataField=data.get("data");
	    		if(dataField instanceof JSONArray){
	    			JSONArray a=(JSONArray)dataField;
	    			for(int i=0; i<a.length(); i++){
	    				try {
							Object o=a.get(i);
							if(o instanceof JSONObject){
								JSONObject o1=(JSONObject)o;
								String likeID=o1.getString("id");
								if ( likeID.equalsIgnoreCase(likeObject)){
		    						// The first match reports likeObject as the result and stops
		    						// the scan.
		    						super.requestDidLoad(likeObject, fb, data);
		    						return;
								}
							}
						} catch (JSONException e) {
							
						}
	    			}
	    		}
	    		// No match, or no data array, is reported through requestDidCancelLogin, so "not
	    		// liked" shows up as a cancel rather than a failure.
	    		super.requestDidCancelLogin(fb);    		
	    	}
	    }
	    
}
