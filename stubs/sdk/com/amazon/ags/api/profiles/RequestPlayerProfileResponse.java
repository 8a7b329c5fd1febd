package com.amazon.ags.api.profiles;

/** Stand-in of Amazon GameCircle's answer to a profile request: an error when there is no player. */
public class RequestPlayerProfileResponse {
	private final Player player;

	public RequestPlayerProfileResponse(Player player) {
		this.player = player;
	}

	public boolean isError() {
		return player == null;
	}

	public Player getPlayer() {
		return player;
	}
}
