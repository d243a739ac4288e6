/*
 * Stand-in for the sign-in SDK's entry point (com.tencent.msdk): no one signs in here. A result that
 * the platform puts into an intent's extras reaches the observer through handleCallback:
 *   "msdk_callback": "login", "share" or "wakeup"; "msdk_platform" and "msdk_flag" (ints); "msdk_desc";
 *   for a login also "msdk_open_id", "msdk_pf", "msdk_pf_key", "msdk_access_token" (token type 1) and
 *   "msdk_pay_token" (token type 2).
 * A result that comes before WGSetObserver is kept until then.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.tools.Logger;

public class WGPlatform {
    private static Activity activity;
    private static WGPlatformObserver observer;
    private static CallbackRet pending;

    public static void Initialized(Activity gameActivity, MsdkBaseInfo baseInfo) {
        activity = gameActivity;
        Logger.d("Initialized qqAppId " + baseInfo.qqAppId + " wxAppId " + baseInfo.wxAppId);
    }

    /** True while another game activity that was initialised has not been destroyed. */
    public static boolean IsDifferentActivity(Activity gameActivity) {
        return activity != null && activity != gameActivity;
    }

    public static void WGSetPermission(int permission) {
        Logger.d("WGSetPermission " + permission);
    }

    public static void WGSetObserver(WGPlatformObserver platformObserver) {
        observer = platformObserver;
        if (pending != null) {
            notify(pending);
            pending = null;
        }
    }

    public static void handleCallback(Intent intent) {
        String callback = intent.getStringExtra("msdk_callback");
        CallbackRet ret;
        if ("login".equals(callback)) {
            LoginRet login = new LoginRet();
            login.open_id = intent.getStringExtra("msdk_open_id");
            login.pf = intent.getStringExtra("msdk_pf");
            login.pf_key = intent.getStringExtra("msdk_pf_key");
            addToken(login, 1, intent.getStringExtra("msdk_access_token"));
            addToken(login, 2, intent.getStringExtra("msdk_pay_token"));
            ret = login;
        } else if ("share".equals(callback)) {
            ret = new ShareRet();
        } else if ("wakeup".equals(callback)) {
            ret = new WakeupRet();
        } else {
            return;
        }
        ret.platform = intent.getIntExtra("msdk_platform", 0);
        ret.flag = intent.getIntExtra("msdk_flag", 0);
        ret.desc = intent.getStringExtra("msdk_desc");
        if (observer == null) {
            pending = ret;
        } else {
            notify(ret);
        }
    }

    private static void addToken(LoginRet login, int type, String value) {
        if (value != null) {
            TokenRet token = new TokenRet();
            token.type = type;
            token.value = value;
            login.token.add(token);
        }
    }

    private static void notify(CallbackRet ret) {
        if (ret instanceof LoginRet) {
            observer.OnLoginNotify((LoginRet) ret);
        } else if (ret instanceof ShareRet) {
            observer.OnShareNotify((ShareRet) ret);
        } else {
            observer.OnWakeupNotify((WakeupRet) ret);
        }
    }

    public static void onPause() {
        Logger.d("onPause");
    }

    public static void onResume() {
        Logger.d("onResume");
    }

    public static void onDestory(Activity gameActivity) {
        if (activity == gameActivity) {
            activity = null;
            observer = null;
        }
        Logger.d("onDestory");
    }
}
