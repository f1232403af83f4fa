package com.ixtalor.sdjjpd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
