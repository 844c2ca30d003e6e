package com.dalrarel.dycalender;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
