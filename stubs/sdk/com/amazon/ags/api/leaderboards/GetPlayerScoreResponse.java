package com.amazon.ags.api.leaderboards;

/** Stand-in of Amazon GameCircle's answer to a player score request. */
public class GetPlayerScoreResponse {
	private final boolean error;
	private final long score;
	private final int rank;

	public GetPlayerScoreResponse(boolean error, long score, int rank) {
		this.error = error;
		this.score = score;
		this.rank = rank;
	}

	public boolean isError() {
		return error;
	}

	public long getScoreValue() {
		return score;
	}

	public int getRank() {
		return rank;
	}
}
