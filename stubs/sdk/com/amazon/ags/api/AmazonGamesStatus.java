package com.amazon.ags.api;

/** Stand-in of Amazon GameCircle's service status: its one player is always signed in, so it never reports one. */
public enum AmazonGamesStatus {}
