/*
 * Performs one HTTP request off the UI thread and hands the result to native code by request id.
 * doInBackground builds a GET, POST or DELETE from the verb and URI. On status 200 it streams the
 * body into a new, randomly named file in NativeInterface's temp directory and returns the file's
 * absolute path. ClientProtocolException and IOException are caught and leave the result null.
 * onPostExecute then reports null as a failure and a path as a success.
 */
package com.lanmenix.RSEngine;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class HttpFileRequest extends AsyncTask<String, Void, String> {
	
	/**
	 * Passed back unchanged in every native callback this task makes.
	 */
	private String requestId = null;
	
	public HttpFileRequest(String rid)
	{
		requestId = rid;
	}
	
	@Override
    protected String doInBackground(String... params) 
	{
		BasicHttpParams httpParameters = new BasicHttpParams();

		// Both limits are 10000 ms, one for connecting and one for waiting on socket data; hitting
		// either raises an IOException subclass, which ends in a null result.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		
        String responseString = null;
        try 
        {
            // Arguments arrive in the order given to execute: params[0] is the verb and params[1]
            // the URI.
            String verb = params[0];
            String uri = params[1];
            HttpUriRequest request = null;
            // Matching ignores case, so "get" and "GET" pick the same request type.
            if(verb.compareToIgnoreCase("GET")==0)
            {
            	request = new HttpGet(uri);
            }
            else if(verb.compareToIgnoreCase("POST")==0)
            {
            	request = new HttpPost(uri);
            }
            else if(verb.compareToIgnoreCase("DELETE")==0)
            {
            	request = new HttpDelete(uri);
            }
        	HttpResponse response = httpclient.execute(request);
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK)
            {
                // A random UUID name keeps concurrent downloads into the same temp directory from
                // overwriting each other.
                File outputFile = new File(NativeInterface.GetTempPath(),UUID.randomUUID().toString());
                // FileOutputStream does not create parent directories, so the temp directory is
                // created here if it is missing.
                outputFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(outputFile);
                try {
                    response.getEntity().writeTo(out);
                } catch (IOException e) {
                    // A body cut off midway leaves no partial file behind
                    out.close();
                    outputFile.delete();
                    throw e;
                }
                out.close();
                responseString = outputFile.getAbsolutePath();
            } 
            else
            {
                // The body stream, if any (a 204 has none), is closed before throwing, so a non-200
                // status ends with a null result.
                if (response.getEntity() != null)
                    response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
            
        } 
        catch (ClientProtocolException e) 
        {
        } 
        catch (IOException e) 
        {
        }
        return responseString;
    }
 
    @Override
    protected void onPostExecute(String result) 
    {
        super.onPostExecute(result);
        // A null result, from a caught error or a non-200 status, becomes a failure with no file;
        // otherwise the path goes as responseFile. responseData is always null from this task.
        if(result==null)
        	NativeInterface.nativeHttpRequestHandler(false, requestId, null, null);
        else
        	NativeInterface.nativeHttpRequestHandler(true, requestId, result, null);
    }

}
