package com.tencent.tmgp.lewan.qq;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.tencent.pushservice.QdPushService;

public class PushService
  extends QdPushService
{
  protected void popNotificationNow(int id, String title, String content)
  {
    Notification notification = new Notification();
    // Flag 1 is FLAG_SHOW_LIGHTS and 0x10 is FLAG_AUTO_CANCEL, so tapping dismisses it.
    int withLights = 1 | notification.flags;
    notification.flags = withLights;
    int withAutoCancel = withLights | 0x10;
    notification.flags = withAutoCancel;
    // -1 turns on every default: sound, vibration and lights.
    notification.defaults = -1;
    notification.icon = R.drawable.icon;
    notification.when = System.currentTimeMillis();
    
		Intent intent = new Intent(this, ShushanMainActivity.class);
		// 0x20000000 is FLAG_ACTIVITY_SINGLE_TOP, which reuses the activity if it is already on
		// top.
		intent.setFlags(0X20000000);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
    notification.setLatestEventInfo(this, title, content, pIntent);
    // A notification posted earlier with the same id is replaced.
    getNotificationManager().notify(id, notification);
  }
}
