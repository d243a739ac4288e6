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
    // Lights, and auto-cancel: tapping dismisses it.
    notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    // Every default: sound, vibration and lights.
    notification.defaults = Notification.DEFAULT_ALL;
    notification.icon = R.drawable.icon;
    notification.when = System.currentTimeMillis();
    
		Intent intent = new Intent(this, ShushanMainActivity.class);
		// Reuses the activity if it is already on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
    notification.setLatestEventInfo(this, title, content, pIntent);
    // A notification posted earlier with the same id is replaced.
    getNotificationManager().notify(id, notification);
  }
}
