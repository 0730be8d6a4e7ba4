package com.solvito.android.sqastudyplanner;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
