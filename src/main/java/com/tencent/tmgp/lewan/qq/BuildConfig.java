package com.tencent.tmgp.lewan.qq;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
