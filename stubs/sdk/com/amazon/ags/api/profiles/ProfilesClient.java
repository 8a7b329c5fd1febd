package com.amazon.ags.api.profiles;
import com.amazon.ags.api.AGResponseHandle;
// SKELETON
public class ProfilesClient {
	public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile() { return null; }
}
