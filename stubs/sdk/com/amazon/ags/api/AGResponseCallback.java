package com.amazon.ags.api;
// SKELETON
public interface AGResponseCallback<T> { void onComplete(T response); }
