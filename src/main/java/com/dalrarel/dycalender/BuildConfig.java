package com.dalrarel.dycalender;

public final class BuildConfig {
    public final static boolean DEBUG = true;
    // The update server's description of the newest version: its stand-in in stubs/ on this machine.
    public final static String UPDATE_URL = "http://127.0.0.1:18088/update.json";
}
