package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;

/** Stand-in of Amazon GameCircle's profiles client: answers the one signed-in local player. */
public class ProfilesClient {
	private final AmazonGamesClient client;
	private final Player player = new Player("local-player");

	public ProfilesClient(AmazonGamesClient client) {
		this.client = client;
	}

	public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile() {
		return new AGResponseHandle<RequestPlayerProfileResponse>(new RequestPlayerProfileResponse(client.isReady() ? player : null));
	}
}
