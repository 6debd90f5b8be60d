package com.telvator.ffarm1googfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
