package com.minodex.monaketab;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
