package com.amazon.ags.constants;
// SKELETON
public enum LeaderboardFilter { GLOBAL_ALL_TIME }
