package com.dorvadex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
