package com.amazon.ags.api.profiles;

/** Stand-in of Amazon GameCircle's player. */
public class Player {
	private final String playerId;

	public Player(String playerId) {
		this.playerId = playerId;
	}

	public String getPlayerId() {
		return playerId;
	}
}
