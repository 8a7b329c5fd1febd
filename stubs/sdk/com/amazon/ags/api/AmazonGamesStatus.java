package com.amazon.ags.api;
// SKELETON
public enum AmazonGamesStatus { INITIALIZING, SERVICE_CONNECTED, SERVICE_DISCONNECTED }
