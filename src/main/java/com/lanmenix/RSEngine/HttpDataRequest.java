/*
 * Performs one HTTP GET, POST or DELETE on a background thread and passes the outcome to native
 * code, keyed by the request id given at construction. The verb and URI are the first two execute
 * arguments. Headers come as a single CRLF-separated string of Name:Value pairs, and the byte body
 * is attached only to a POST. Only a 200 response yields data; a non-200 status, a header parse
 * error or an I/O error yields null, which onPostExecute reports as a failure.
 */
package com.lanmenix.RSEngine;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class HttpDataRequest extends AsyncTask<String, Void, byte[]> {
	
	private static String TAG = "HttpDataRequest";
	private String requestId = null;
	
	private String extraHeaders = null;
	private byte[] extraData = null;
	
	public HttpDataRequest( String rid, String headers, byte[] data )
	{
		requestId = rid;
		
		extraHeaders = headers;
		extraData = data;
	}
	
	@Override
	protected byte[] doInBackground(String... lines) {

		
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts are both 10000 ms, and an expiry surfaces as an IOException,
		// which gives a failed request.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000); // set timeout to 10 sek.
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);				
		byte responseData[] = null;

		try {

			String verb = lines[0];
			String uri = lines[1];

			HttpUriRequest request = null;
			
			// The verb is matched ignoring case, so "post" also works. Any other verb leaves
			// request null.
			if (verb.compareToIgnoreCase("GET") == 0) {

				request = new HttpGet(uri);

			} else if (verb.compareToIgnoreCase("POST") == 0) {
					
				HttpPost httppost = new HttpPost(uri);
				request = httppost;
				
				if( extraData != null ) {
					ByteArrayEntity data = new ByteArrayEntity( extraData );
					httppost.setEntity( data );
				}

			} else if (verb.compareToIgnoreCase("DELETE") == 0) {

				request = new HttpDelete(uri);

			}

			// REF. PARAMS - "Head1:Value1\r\nHead2:Value2\r\nHead3:Value3..."
			try {
				if( extraHeaders != null  ) {
					
					String extraHeaderArr[] = extraHeaders.split("\r\n");
					String oneHeader[];
					
					for( String h: extraHeaderArr ) {
						
						// split only at the first colon so values may contain colons
						oneHeader = h.split(":", 2);
						// Splitting "A:b:c" gives the name A and the value b:c. A header with no
						// colon makes oneHeader[1] throw, and the catch turns that into an
						// IOException and a failed request.
						request.addHeader( new BasicHeader( oneHeader[0], oneHeader[1] ) );
					}
				}
	    	} catch(Exception e) {
	    		Log.e(TAG, "Error in extra headers: " + extraHeaders);
	    		throw new IOException("Invalid header specified!"); // inform main thread that error occured
	    	}

			HttpResponse response = httpclient.execute(request);
			StatusLine responseStatus = response.getStatusLine();

			// Any status other than 200, including other 2xx codes such as 204, is treated as a
			// failure.
			if (responseStatus.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				responseData = out.toByteArray();
			} else {
				// Close response body, if there is one (a 204 has none)
				if (response.getEntity() != null)
					response.getEntity().getContent().close();
				throw new IOException(responseStatus.getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return responseData;
	}

	// after background process
	@Override
	protected void onPostExecute(byte result[]) {
		super.onPostExecute(result);
		
		// This runs on the UI thread. A null result means failure, and any non-null array, even an
		// empty one, means success.
		if( result == null ) {
			NativeInterface.nativeHttpRequestHandler( false, requestId, null, null );
		} else {
			NativeInterface.nativeHttpRequestHandler( true, requestId, null, result );
		}
		
	}

}
