package com.amazon.ags.api;

/** Stand-in of Amazon GameCircle's features. */
public enum AmazonGamesFeature { Achievements, Leaderboards }
