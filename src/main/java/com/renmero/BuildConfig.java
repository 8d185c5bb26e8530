package com.renmero;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
