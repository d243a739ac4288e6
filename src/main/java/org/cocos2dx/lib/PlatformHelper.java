/*
 * Stores the adaptor as a plain Object and declares the native entry through which the Java side
 * reports a login to the game.
 */
package org.cocos2dx.lib;

/**
 * The game's glue to its platform: it keeps the platform adaptor and hands login results to the
 * native game.
 */
public class PlatformHelper {
    private static Object platformSdk;

    /**
     * Each call replaces the adaptor given before.
     */
    public static void init(Object sdk) {
        platformSdk = sdk;
    }

    /** The native game's entry for a login result; keyValues alternate key and value. */
    public static native void loginResult(int code, String msg, String userId, String session, String[] keyValues);
}
