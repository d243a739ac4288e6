/*
 * The state lives in static fields, so every instance and every caller share one payment API and
 * one login. The fields are package-private and read directly by code in this package.
 */
package com.tencent.tmgp.lewan.qq;

import android.app.Activity;

import com.tencent.unipay.plugsdk.UnipayPlugAPI;

/**
 * The game's platform adaptor for QQ: it holds the payment API of the game activity and the data of
 * the last login.
 */
public class Yingyongbao2PlatformSdk {
    private static UnipayPlugAPI unipay;

    static String openId;
    static String pf;
    static String pfKey;
    static int platform;
    static String accessToken;
    static String payToken;

    /**
     * Each construction replaces the shared API, so getUnipay gives null before the first one and
     * the latest one after.
     */
    public Yingyongbao2PlatformSdk(Activity activity) {
        unipay = new UnipayPlugAPI(activity);
    }

    public static UnipayPlugAPI getUnipay() {
        return unipay;
    }

    /**
     * All six values are overwritten together, so a null argument clears the value an earlier
     * login left.
     */
    public static void setdatas(String openId, String pf, String pfKey, int platform, String accessToken, String payToken) {
        Yingyongbao2PlatformSdk.openId = openId;
        Yingyongbao2PlatformSdk.pf = pf;
        Yingyongbao2PlatformSdk.pfKey = pfKey;
        Yingyongbao2PlatformSdk.platform = platform;
        Yingyongbao2PlatformSdk.accessToken = accessToken;
        Yingyongbao2PlatformSdk.payToken = payToken;
    }
}
