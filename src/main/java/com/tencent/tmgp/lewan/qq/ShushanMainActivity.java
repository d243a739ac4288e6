/*
 * Hosts the game's Cocos2d-x activity. It loads the native library, registers a platform adapter
 * with PlatformHelper, initializes WGPlatform with the app credentials, and registers MsdkCallback
 * as the observer for login, share and wakeup results. A successful QQ login goes from
 * OnLoginNotify through Yingyongbao2PlatformSdk.setdatas and loginSucc, which packs the fields
 * into a key/value array for the game on the GL thread. onCreate also starts and binds PushService
 * so NotificationHelper gets its binder. The lifecycle overrides forward pause, resume and destroy
 * to WGPlatform and bind or unbind the adapter's payment service.
 */
package com.tencent.tmgp.lewan.qq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.tencent.msdk.api.CallbackRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.tools.Logger;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.NotificationHelper;
import org.cocos2dx.lib.PlatformHelper;

public class ShushanMainActivity extends Cocos2dxActivity{
	static
	{
		// Runs once when the class is initialized, before any activity code, so the native code in
		// libgame is available by the time onCreate runs.
		System.loadLibrary("game");
	}
	
    /**
     * Shared by all instances and set in onCreate to the most recently created activity;
     * getContext reads it.
     */
    private static ShushanMainActivity instance = null;
    /**
     * Starts as the QQ platform value and is overwritten with ret.platform when a login succeeds.
     */
    private static int platform = EPlatform.ePlatform_QQ.val();
    
    private static String TAG = ShushanMainActivity.class.getName();
    
    // app appID, app appKey
    private final String qqAppId = "YOUR_QQ_APP_ID";
    private final String qqAppKey = "YOUR_QQ_APP_KEY";

    /**
     * These values, with the QQ pair above and offerId below, are copied into MsdkBaseInfo by
     * TencentInit.
     */
    private final String wxAppId = "YOUR_WX_APP_ID";
    private final String wxAppKey = "YOUR_WX_APP_KEY";

    private final String offerId = "YOUR_OFFER_ID";
    
    /**
     * Can be called only after some onCreate has assigned instance, because it dereferences that
     * field directly.
     */
    public static Context getContext() {
    	return instance.getApplicationContext();
    }
    
    @Override 
    protected void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);
        // Assigned before the duplicate check, so even an activity that is about to finish becomes
        // the static instance.
        instance = this;
        // When WGPlatform reports a second game activity, this one finishes at once and skips the
        // adapter, the SDK setup and the push service entirely.
        if (WGPlatform.IsDifferentActivity(this)) {
            Logger.d("Warning!Reduplicate game activity was detected.Activity will finish immediately.");
            finish();
        } else {
        	// The adapter is registered before TencentInit sets the observer, so it is already in
        	// place when a login result can arrive.
        	PlatformHelper.init(new Yingyongbao2PlatformSdk(this));
            TencentInit();
            
            // start push service
            Intent intent = new Intent(this, PushService.class);
            // Passes this class's package name under the Name extra.
            intent.putExtra("Name", ShushanMainActivity.class.getPackage().getName());
            // The service is started as well as bound, so it keeps running after onDestroy unbinds
            // it, until something stops it.
            startService(intent);
            
            mPushServiceConnection = new ServiceConnection() {
                public void onServiceDisconnected(ComponentName name) {
                    NotificationHelper.setNotificationService(name, null);
                }
                
                public void onServiceConnected(ComponentName name, IBinder service) {
                    NotificationHelper.setNotificationService(name, service);
                    NotificationHelper.setForgroundProcName("com.tencent.tmgp.lewan.qq");
                }
            };
            
            // BIND_AUTO_CREATE creates the service if needed. The connection callbacks arrive
            // later on the main thread, so NotificationHelper has no binder until
            // onServiceConnected runs.
            bindService(intent, mPushServiceConnection, BIND_AUTO_CREATE);
        }
    }
    
    private void TencentInit() {
        MsdkBaseInfo baseInfo = new MsdkBaseInfo();
        baseInfo.qqAppId = this.qqAppId;
        baseInfo.qqAppKey = this.qqAppKey;
        baseInfo.wxAppId = this.wxAppId;
        baseInfo.wxAppKey = this.wxAppKey;
        baseInfo.offerId = this.offerId;

        WGPlatform.Initialized(this, baseInfo);
        //申请全部权限 (0xFFFFFF)
        WGPlatform.WGSetPermission(16777215);
        //处理启动时带入的拉起数据
        WGPlatform.handleCallback(getIntent());
        //设置回调
        WGPlatform.WGSetObserver(new MsdkCallback());

    }

    /**
     * Receives the SDK's results. Only OnLoginNotify passes data on to the game; the other
     * callbacks log, and share and wakeup also show a toast.
     */
    class MsdkCallback implements WGPlatformObserver {
        public void OnLoginNotify(LoginRet ret) {
        	Log.e("zwzw", "++++++++++++++++++++++++++ s1 " + ret.platform);
            Log.e("tencent", "  flag " + ret.flag + " desc " + ret.desc);
            // Results for any other platform are only logged by the two lines above.
            if (ret.platform == EPlatform.ePlatform_QQ.val()){
            	Log.e("zwzw", "++++++++++++++++++++++++++ s2 " + ret.flag);
                // Flag 0 is the only success path. The 2000-range flags listed below only log
                // their description, and any other flag is dropped silently.
                switch (ret.flag){
                    case 0:{
                    	Log.e("zwzw", "++++++++++++++++++++++++++ s3");
                        String openId = ret.open_id;
                        String pf = ret.pf;
                        String pfKey = ret.pf_key;
                        
                        // The getter's value stays unless the loop below finds a type 1 token.
                        // payToken stays empty if no type 2 token exists.
                        String accessToken = ret.getAccessToken();
                        platform = ret.platform;
                        //登录成功后从票据中取出 access token (type=1) 和 pay token (type=2)
                        String payToken = "";
                        // If a type appears more than once, the later element wins, because each
                        // match overwrites the variable.
                        for (int i = 0; i < ret.token.size(); i++) {

                            if (ret.token.elementAt(i).type == 1){
                                accessToken = ret.token.elementAt(i).value;
                            } else if (ret.token.elementAt(i).type == 2) {
                                payToken = ret.token.elementAt(i).value;
                            }

                        }

                        for (TokenRet tr : ret.token) {
                            switch (tr.type) {
                                case 3:
                                {
                                    String value = tr.value;
                                    long expiration = tr.expiration;
                                }
                                break;
                                case 5:
                                {
                                    String value = tr.value;
                                    long expiration = tr.expiration;
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                        Log.e(TAG, "openId "+openId
                        		+"\n pf "+	pf
                        		+	"\n pfkey "+pfKey
                        		+	"\n platform "+	platform);
                        // The adapter receives the values before loginSucc forwards them to the
                        // game, so both get the same token pair.
                        Yingyongbao2PlatformSdk.setdatas(openId, pf, pfKey, platform, accessToken, payToken);
                        loginSucc(openId, pf, pfKey, platform, accessToken, payToken);
                    }
                    break;
                    case 2000:
                    case 2001:
                    case 2002:
                    case 2004:
                        Logger.d(ret.desc);
                        break;
                    default:
                        break;
                }
            }
            
            
        }

        public void OnShareNotify(ShareRet ret) {
            toastCallbackInfo(ret.platform, "分享", ret.flag, ret.desc);
            Logger.d("called");
            switch (ret.flag){
                case 1001:
                case 1003:
                    Logger.d(ret.desc);
                    break;
                case 2000:
                case 2001:
                case 2002:
                    Logger.d(ret.desc);
                    break;
                default:break;
            }
        }

        public void OnWakeupNotify(WakeupRet ret) {
            // Every wakeup result is toasted and logged, whatever its flag.
            toastCallbackInfo(ret.platform, "拉起", ret.flag, ret.desc);
            Logger.d("OnWakeupNotify called");
            logCallbackRet(ret);

            if (ret.flag == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
        }

        /**
         * Writes flag, desc and platform as three separate log lines, each prefixed with the
         * result's toString.
         */
        private void logCallbackRet(CallbackRet cr) {
            Logger.d(cr.toString() + ":flag:" + cr.flag);
            Logger.d(cr.toString() + "desc:" + cr.desc);
            Logger.d(cr.toString() + "platform:" + cr.platform);
        }

        public void OnRelationNotify(RelationRet relationRet) {
            Logger.d("OnRelationNotify" + relationRet);
        }

        @Override
        public void OnLocationNotify(RelationRet relationRet) {
            Logger.d(relationRet);
        }

        @Override
        public void OnFeedbackNotify(int flag, String desc) {
            Logger.d(String.format(Locale.CHINA, "flag: %d; desc: %s;", flag, desc));
        }

        @Override
        public String OnCrashExtMessageNotify() {
            // Builds a new SimpleDateFormat on each call, so the stamp uses the device's default
            // locale and time zone at the moment of the crash report.
            Logger.d(String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));
            Date nowTime = new Date();
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return "Upload extra crashing message on " + time.format(nowTime);
        }
    }

    /**
     * An intent delivered to the already running activity arrives here instead of in onCreate, so
     * it goes to WGPlatform the same way as the launch intent.
     */
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        WGPlatform.handleCallback(intent);

    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the default charset. Each byte is masked
     * to 0..255, and a single hex digit gets a leading zero (0x0a becomes "0a"), so a successful
     * result is 32 lowercase characters. If MD5 is unavailable, it prints the stack trace and
     * returns the initial empty value.
     */
    private static String Md5(String string) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] byteArray = md.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
            md5 = md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }
    
    private void loginSucc(final String openId, final String pf,
    		final String pfKey, final int platform, final String accessToken, final String payToken)
    {
    	// Entries alternate key then value, so even indexes are keys and each following odd index
    	// holds that key's value. Example: index 0 is "openid" and index 1 is openId.
    	ArrayList<String> keyvalues = new ArrayList<String>();
    	keyvalues.add("openid");
    	keyvalues.add(openId);
    	keyvalues.add("pf");
    	keyvalues.add(pf);
    	keyvalues.add("pfkey");
    	keyvalues.add(pfKey);
    	keyvalues.add("login");
    	// Any platform value other than QQ is labelled weixin.
    	String login = "weixin";
    	if (platform == EPlatform.ePlatform_QQ.val()){
    		login = "qq";
    	}
    	keyvalues.add(login);
    	keyvalues.add("plaform");
    	keyvalues.add(Integer.toString(platform));
    	keyvalues.add("access_token");
    	keyvalues.add(accessToken);
    	keyvalues.add("pay_token");
    	keyvalues.add(payToken);
    	keyvalues.add("pay_mode");
    	keyvalues.add("type2");
    	// The list is turned into a final array so the runnable below can capture it.
    	final String[] finalKeyValues = keyvalues.toArray(new String[keyvalues.size()]);
    	
        // The call is queued onto the Cocos2d-x GL thread, so the game receives the login on its
        // rendering thread instead of the SDK callback thread.
        runOnGLThread(new Runnable(){
            @Override
            public void run(){
            	PlatformHelper.loginResult(1, "", openId, "", finalKeyValues);
            }
        });
    }

    private void toastCallbackInfo(int plat, String what, int flag, String desc) {
        if (plat == EPlatform.ePlatform_QQ.val() ||
        		plat == EPlatform.ePlatform_Weixin.val()) {
        }
        else if (plat == EPlatform.ePlatform_QQHall.val())
        {
        }
        // The toast text holds only flag and desc, each on its own line after a leading space.
        String msg = " ";
        msg += "\nflag :" + flag;
        msg += "\ndesc :" + desc;
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Each instance of this activity keeps its own connection. Only the non-duplicate path in
     * onCreate assigns it, so a duplicate has none.
     */
    private ServiceConnection mPushServiceConnection;
  
    /**
     * Only the activity that bound the push service unbinds it, and the notification helper is
     * unbound before its connection. A duplicate leaves the first activity's binding alone, because
     * unbinding a connection that this context never bound throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPushServiceConnection != null) {
            NotificationHelper.unbindService();
            unbindService(mPushServiceConnection);
            mPushServiceConnection = null;
        }
    	// This runs for every instance, including a duplicate, and only after any push binding has
    	// been released.
    	WGPlatform.onDestory(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause and resume is forwarded to WGPlatform, paired with the super calls.
        WGPlatform.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WGPlatform.onResume();
        // The payment service is bound on each resume and unbound on each stop, so it is held
        // between the two. When the adapter has no Unipay instance, both steps are skipped.
        UnipayPlugAPI unipayAPI = Yingyongbao2PlatformSdk.getUnipay();
        if (unipayAPI != null) {
        	unipayAPI.bindUnipayService();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        UnipayPlugAPI unipayAPI = Yingyongbao2PlatformSdk.getUnipay();
        if (unipayAPI != null) {
        	unipayAPI.unbindUnipayService();
        }
    }
}
