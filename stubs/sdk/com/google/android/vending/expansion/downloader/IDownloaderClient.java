package com.google.android.vending.expansion.downloader;
// SKELETON
public interface IDownloaderClient {}
