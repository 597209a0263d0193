package com.calraria.yndj;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
