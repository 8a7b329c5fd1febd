/*
 * Gives the engine one entry point for sharing features. It owns a single ShareFacebookObject
 * created by init and turns each call into a queued request, followed at once by a call to process
 * the queue. init must run first: setActivity, handleActivityResult, postFeed, shareLike,
 * checkLike and logout do nothing, or return false, until it has, while the other request methods
 * assume it already has.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.content.Intent;

public class ShareFacebook {    
    ShareFacebookObject fbo;
    public void setActivity(Activity activity){
    	if(fbo!=null)
    		fbo.setActivity(activity);
    }
    
    public void init(String appId){
    	// Repeated init calls keep the first object and ignore any later app id.
    	if(fbo==null)
    		fbo=new ShareFacebookObject(appId);
    }
    
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
    	if(fbo!=null)
    		return fbo.handleActivityResult(requestCode, resultCode, data);
    	return false;
    }
    
    public void postFeed(ShareFacebookFeed feed, String requestId){
    	if (fbo != null){
    		ShareFacebookRequest requestToBeAdded=new RSEngineFacebookRequests.RSFacebookPostFeedRequest(requestId,feed);
   			fbo.addRequestToQueue(requestToBeAdded);
   			fbo.doPostRequestFromQueue();		
    	}
    }
    
    public void shareLike(String obj,boolean viaDialog,String requestId){
    	if(fbo!=null){
    		ShareFacebookRequest requestToBeAdded;
    		if(viaDialog){
    			requestToBeAdded=new RSEngineFacebookRequests.RSFacebookLikeDialogRequest(obj,requestId);
   				fbo.addRequestToQueue(requestToBeAdded);
   				fbo.doPostRequestFromQueue();
   			}
    		else{
    			// Without the dialog, the like is a Graph POST to obj/likes; for example, obj
    			// "123" posts to "123/likes".
    			String graphPath=obj+"/likes";
				requestToBeAdded=new ShareFacebookRequest(requestId,"POST",graphPath,null);
   				fbo.addRequestToQueue(requestToBeAdded);
   				fbo.doPostRequestFromQueue();
 			}
    			
    	}
    }
    
    public void checkLike(String obj,String requestId){
    	if(fbo!=null){
    		ShareFacebookRequest requestToBeAdded=new RSEngineFacebookRequests.RSFacebookCheckLikeRequest(obj,requestId);
			fbo.addRequestToQueue(requestToBeAdded);
			fbo.doPostRequestFromQueue();
    	}
    }
    
    public void requestFriends(String requestId){
    	ShareFacebookRequest requestToBeAdded=new RSEngineFacebookRequests.RSFacebookGetFriendsRequest(requestId);
    	fbo.addRequestToQueue(requestToBeAdded);
    	fbo.doPostRequestFromQueue();
    }
    
    public void requestMyCredentials(String requestId){
    	ShareFacebookRequest requestToBeAdded=new RSEngineFacebookRequests.RSFacebookGetMyCredentialsRequest(requestId);
    	fbo.addRequestToQueue(requestToBeAdded);
    	fbo.doPostRequestFromQueue();    	
    }
    
    public void requestFriendPicture(String friendId, String path, int width, int height,String requestId){
    	ShareFacebookRequest requestToBeAdded=new RSEngineFacebookRequests.RSFacebookGetFriendPictureRequest(friendId,path,width,height,requestId);
    	fbo.addRequestToQueue(requestToBeAdded);
    	fbo.doPostRequestFromQueue();    	
    }
    
    public void sendRequestToUsers(String message, String to, String filter, String title, String requestId){
    	// Unlike the other requests, this one shows the apprequests dialog instead of calling the
    	// Graph API.
    	ShareFacebookRequest requestToBeAdded=new RSEngineFacebookRequests.RSFacebookSendRequestToUserDialogRequest(message,to,filter,title,requestId);
    	fbo.addRequestToQueue(requestToBeAdded);
    	fbo.doPostRequestFromQueue();
    }
    
    public void logout(){
    	if(fbo!=null)
    		fbo.doLogout();
    }

}
