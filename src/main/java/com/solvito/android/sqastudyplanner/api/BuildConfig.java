package com.solvito.android.sqastudyplanner.api;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
