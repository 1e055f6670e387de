package com.jalrarel.gameky;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
