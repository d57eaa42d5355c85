package com.gartetor.superlibxiangan;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
