// Stand-in for the payment SDK: binding and unbinding its service are only logged; no payment is made.
package com.tencent.unipay.plugsdk;

import android.app.Activity;
import android.util.Log;

public class UnipayPlugAPI {
    public UnipayPlugAPI(Activity activity) {
    }

    public void bindUnipayService() {
        Log.d("UnipayPlugAPI", "bindUnipayService called");
    }

    public void unbindUnipayService() {
        Log.d("UnipayPlugAPI", "unbindUnipayService called");
    }
}
