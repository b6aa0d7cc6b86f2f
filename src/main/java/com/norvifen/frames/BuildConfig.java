package com.norvifen.frames;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
