/*
 * Launches ShushanMainActivity against the stub sign-in SDK and checks what reaches the SDK log,
 * the push service's saved foreground name, the toast and the native login entry. Results are
 * injected as intents whose extras the stub WGPlatform turns into callbacks on the activity's
 * observer. Static state such as the fields of Yingyongbao2PlatformSdk outlives a test, so each
 * test sets what it relies on.
 */
package com.tencent.tmgp.lewan.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.cocos2dx.lib.NotificationHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShushanMainActivityTest {
    private static final int QQ = EPlatform.ePlatform_QQ.val();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ShushanMainActivity> game;

    /**
     * Guarded because one test never launches the game and another destroys it itself.
     */
    @After
    public void destroyGame() {
        if (game != null && !game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
    }

    /**
     * Builds a result intent with the extras the stub reads: the kind of callback, the platform,
     * the flag and desc.
     */
    private Intent result(String callback, int platform, int flag, String desc) {
        return new Intent(app, ShushanMainActivity.class).putExtra("msdk_callback", callback)
                .putExtra("msdk_platform", platform).putExtra("msdk_flag", flag).putExtra("msdk_desc", desc);
    }

    /**
     * Reads the name the push service saved, which shows whether a setForgroundProcName call
     * reached the service.
     */
    private String foregroundName() {
        return app.getSharedPreferences("QdPushService", 0).getString("foreground", null);
    }

    @Test
    public void launchInitialisesSdkAndStartsAndBindsPushService() {
        game = Host.launch(new Intent(Intent.ACTION_MAIN));
        // Both lines come from the stub's Logger calls while the activity starts.
        assertTrue(Host.logged("Initialized qqAppId YOUR_QQ_APP_ID wxAppId YOUR_WX_APP_ID"));
        assertTrue(Host.logged("WGSetPermission 16777215"));
        assertEquals("com.tencent.tmgp.lewan.qq", foregroundName());
        // The saved name changes, so NotificationHelper holds the bound service's binder.
        NotificationHelper.setForgroundProcName("other");
        assertEquals("other", foregroundName());
    }

    @Test
    public void duplicateGameActivityFinishesAtOnceAndLeavesTheFirstBound() {
        game = Host.launch(new Intent(Intent.ACTION_MAIN));
        // A second activity created while the first is alive finishes at once, starts no second
        // service and unbinds nothing.
        ActivityController<ShushanMainActivity> second = Robolectric.buildActivity(ShushanMainActivity.class).create();
        assertTrue(second.get().isFinishing());
        assertEquals(1, shadowOf(app).getAllStartedServices().size());
        second.destroy();
        assertEquals(0, shadowOf(app).getUnboundServiceConnections().size());
        // The first activity's binding still carries calls.
        NotificationHelper.setForgroundProcName("other");
        assertEquals("other", foregroundName());
    }

    @Test
    public void qqLoginReachesTheGame() {
        game = Host.launch(new Intent(Intent.ACTION_MAIN));
        // The game's side of loginResult prints to standard output here, so the output is captured
        // and restored in finally even if delivering the intent throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            game.newIntent(result("login", QQ, 0, "ok").putExtra("msdk_open_id", "OPEN").putExtra("msdk_pf", "PF")
                    .putExtra("msdk_pf_key", "KEY").putExtra("msdk_access_token", "AT").putExtra("msdk_pay_token", "PT"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        assertEquals("PT", Yingyongbao2PlatformSdk.payToken);
        // Flag 0 becomes code 1, and the 16 entries are 8 key/value pairs, with the key "plaform"
        // as it stands.
        assertTrue(printed.toString(), printed.toString().contains("game: loginResult code 1, msg , user OPEN, session , "
                + "16 key/values: openid=OPEN pf=PF pfkey=KEY login=qq plaform=" + QQ + " access_token=AT pay_token=PT pay_mode=type2"));
    }

    @Test
    public void failedLoginsAndOtherPlatformsAreOnlyLogged() {
        game = Host.launch(new Intent(Intent.ACTION_MAIN));
        // payToken is static and may hold a value from an earlier test, so it is cleared first.
        Yingyongbao2PlatformSdk.payToken = null;
        // A Weixin login, even one with a pay token, and a QQ login with the non-zero flag 2002
        // both leave the login data untouched.
        game.newIntent(result("login", EPlatform.ePlatform_Weixin.val(), 0, "weixin").putExtra("msdk_pay_token", "PT"));
        game.newIntent(result("login", QQ, 2002, "cancelled"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Yingyongbao2PlatformSdk.payToken);
        assertTrue(Host.logged("cancelled"));
    }

    @Test
    public void shareResultIsToastedAndLogged() {
        game = Host.launch(new Intent(Intent.ACTION_MAIN));
        game.newIntent(result("share", QQ, 1001, "shared"));
        // The toast text is a space, a newline, then the flag and desc on their own lines.
        assertEquals(" \nflag :1001\ndesc :shared", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.logged("shared"));
    }

    @Test
    public void wakeupFromLaunchIntentAndNewIntentIsToasted() {
        // The launch intent itself carries a wakeup result, which must reach the observer just as
        // the one from newIntent does.
        game = Host.launch(result("wakeup", QQ, 0, "launched"));
        assertEquals(" \nflag :0\ndesc :launched", ShadowToast.getTextOfLatestToast());
        game.newIntent(result("wakeup", QQ, 0, "again"));
        assertEquals(" \nflag :0\ndesc :again", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.logged("OnWakeupNotify called"));
    }

    @Test
    public void otherSdkCallbacksAreLogged() {
        // Only the activity object is built, without onCreate, to get an inner MsdkCallback
        // observer whose methods are called directly.
        WGPlatformObserver observer = Robolectric.buildActivity(ShushanMainActivity.class).get().new MsdkCallback();
        RelationRet relation = new RelationRet();
        observer.OnRelationNotify(relation);
        observer.OnLocationNotify(relation);
        observer.OnFeedbackNotify(3, "feedback");
        assertTrue(Host.logged("OnRelationNotify" + relation));
        assertTrue(Host.logged(relation.toString()));
        assertTrue(Host.logged("flag: 3; desc: feedback;"));
        // The returned message must end in a yyyy-MM-dd HH:mm:ss time stamp.
        assertTrue(observer.OnCrashExtMessageNotify().matches("Upload extra crashing message on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void lifecycleReachesSdkPaymentAndPushService() {
        game = Host.launch(new Intent(Intent.ACTION_MAIN));
        // Launching resumes the activity, which resumes the SDK and binds payment.
        assertTrue(Host.logged("onResume") && Host.logged("bindUnipayService called"));
        game.pause().stop().destroy();
        assertTrue(Host.logged("onPause") && Host.logged("unbindUnipayService called") && Host.logged("onDestory"));
        // Destroying the activity unbinds its one push service connection, and NotificationHelper
        // then drops calls, so the saved name stays the package name.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        NotificationHelper.setForgroundProcName("other");
        assertEquals("com.tencent.tmgp.lewan.qq", foregroundName());
    }
}
