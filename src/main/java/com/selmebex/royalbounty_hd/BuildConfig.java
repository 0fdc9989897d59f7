package com.selmebex.royalbounty_hd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
