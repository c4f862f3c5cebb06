package com.raldetec.time.teller;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
