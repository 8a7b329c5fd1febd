package com.amazon.ags.constants;

/** Stand-in of Amazon GameCircle's leaderboard filter: the stand-in keeps all-time scores only. */
public enum LeaderboardFilter { GLOBAL_ALL_TIME }
