/*
 * The interface is kept in a static field between setNotificationService and unbindService; calls
 * made outside that span are skipped silently, not queued.
 */
package org.cocos2dx.lib;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.pushservice.aidl.INotificationService;

/** The game's glue to the push service, whose binder it keeps while the service is connected. */
public class NotificationHelper {
    private static INotificationService service;

    public static void setNotificationService(ComponentName name, IBinder binder) {
        // The component name is ignored. For a binder from the same process, asInterface gives the
        // stub itself; otherwise it gives a proxy.
        service = INotificationService.Stub.asInterface(binder);
    }

    public static void setForgroundProcName(String procName) {
        if (service != null) {
            try {
                service.setForgroundProcName(procName);
            } catch (RemoteException e) {
                Log.e("NotificationHelper", "setForgroundProcName failed", e);
            }
        }
    }

    public static void unbindService() {
        service = null;
    }
}
