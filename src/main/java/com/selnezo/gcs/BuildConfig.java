package com.selnezo.gcs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
