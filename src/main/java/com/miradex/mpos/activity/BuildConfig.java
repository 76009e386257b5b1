package com.miradex.mpos.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
