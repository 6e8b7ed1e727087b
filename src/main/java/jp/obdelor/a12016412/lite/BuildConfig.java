package jp.obdelor.a12016412.lite;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
