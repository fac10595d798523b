package com.soldaro.jacket;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
