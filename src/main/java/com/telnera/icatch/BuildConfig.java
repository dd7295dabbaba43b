package com.telnera.icatch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
