/*
 * Starts PushService for every broadcast delivered here, without looking at the intent's action or
 * extras.
 */
package com.tencent.tmgp.lewan.qq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushRegistrationReceiver
  extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    context.startService(new Intent(context, PushService.class));
  }
}
