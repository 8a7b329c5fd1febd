package com.amazon.ags.api;
// SKELETON
public enum AmazonGamesFeature { Achievements, Leaderboards }
