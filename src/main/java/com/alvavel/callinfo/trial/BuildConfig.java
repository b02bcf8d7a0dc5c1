package com.alvavel.callinfo.trial;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
