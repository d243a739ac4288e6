/*
 * Carries notification scheduling, cancelling and configuration calls across a Binder connection.
 * A caller turns an IBinder into this interface through Stub.asInterface and gets either the
 * in-process implementation or a Proxy. The Proxy writes an interface token and the arguments into
 * a Parcel, sends them under a numbered transaction code and reads back an exception header and a
 * result. Stub.onTransact on the receiving side matches the code, checks the token, reads the
 * arguments and calls the concrete implementation. Both sides must agree on codes, argument order
 * and types, or values land in the wrong parameters.
 */
package com.tencent.pushservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Any method here can throw RemoteException when called through a Proxy, for example when the
 * process holding the binder has died.
 */
public interface INotificationService
  extends IInterface
{
  public abstract boolean scheduleNotification(int id, int delayMinutes, String title, String content, int periodMinutes)
    throws RemoteException;

  public abstract boolean setForgroundProcName(String procName)
    throws RemoteException;

  public abstract boolean setPushPollRequestUrlString(String deviceId, String url, int port, int sid, int pid, int rid)
    throws RemoteException;

  public abstract void stopNotificationService()
    throws RemoteException;

  public abstract boolean unscheduleAllNotifications()
    throws RemoteException;

  public abstract boolean unscheduleNotification(int id)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements INotificationService
  {
    /**
     * The same descriptor text appears as a literal in every token write, token check and lookup
     * below, so every copy must stay identical.
     */
    private static final String DESCRIPTOR = "com.tencent.pushservice.aidl.INotificationService";
    /**
     * These codes are shared by Proxy and onTransact. Both ends must use the same numbers, and the
     * numbering does not follow the declaration order of the methods.
     */
    static final int TRANSACTION_scheduleNotification = 1;
    static final int TRANSACTION_setForgroundProcName = 4;
    static final int TRANSACTION_setPushPollRequestUrlString = 5;
    static final int TRANSACTION_stopNotificationService = 6;
    static final int TRANSACTION_unscheduleAllNotifications = 3;
    static final int TRANSACTION_unscheduleNotification = 2;

    public Stub()
    {
      // Registering under the descriptor lets queryLocalInterface in asInterface find this object,
      // so callers in the same process skip parceling.
      attachInterface(this, "com.tencent.pushservice.aidl.INotificationService");
    }

    /**
     * A null binder gives null. A local match returns the object itself, and its calls are plain
     * Java calls. Anything else is wrapped in a new Proxy on every call.
     */
    public static INotificationService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.tencent.pushservice.aidl.INotificationService");
      if (localInterface != null && localInterface instanceof INotificationService)
        return (INotificationService)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Returns true once a code is handled. Codes not listed here fall through to Binder's own
     * handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case TRANSACTION_scheduleNotification:
      {
        // enforceInterface throws a SecurityException when the incoming token is not this
        // descriptor, so a parcel meant for another interface is rejected before any read.
        data.enforceInterface("com.tencent.pushservice.aidl.INotificationService");
        // The reads mirror the Proxy's writes exactly. If the Proxy writes 7, 30, "a", "b", 0,
        // then id is 7, delayMinutes is 30, title is "a", content is "b" and periodMinutes is 0.
        int id = data.readInt();
        int delayMinutes = data.readInt();
        String title = data.readString();
        String content = data.readString();
        int periodMinutes = data.readInt();
        boolean result = scheduleNotification(id, delayMinutes, title, content, periodMinutes);
        // The no-exception header must come before the result, because the Proxy calls
        // readException before readInt.
        reply.writeNoException();
        // The boolean travels as an int. The Proxy treats any nonzero value as true.
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_unscheduleNotification:
      {
        data.enforceInterface("com.tencent.pushservice.aidl.INotificationService");
        int id = data.readInt();
        boolean result = unscheduleNotification(id);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_unscheduleAllNotifications:
      {
        data.enforceInterface("com.tencent.pushservice.aidl.INotificationService");
        boolean result = unscheduleAllNotifications();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_setForgroundProcName:
      {
        data.enforceInterface("com.tencent.pushservice.aidl.INotificationService");
        String procName = data.readString();
        boolean result = setForgroundProcName(procName);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_setPushPollRequestUrlString:
      {
        data.enforceInterface("com.tencent.pushservice.aidl.INotificationService");
        // Two strings are read, then four ints, in the order that
        // Proxy.setPushPollRequestUrlString writes them.
        String deviceId = data.readString();
        String url = data.readString();
        int port = data.readInt();
        int sid = data.readInt();
        int pid = data.readInt();
        int rid = data.readInt();
        boolean result = setPushPollRequestUrlString(deviceId, url, port, sid, pid, rid);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      // This is a void call, so the reply carries only the exception header and the Proxy reads
      // nothing more.
      case TRANSACTION_stopNotificationService:
        data.enforceInterface("com.tencent.pushservice.aidl.INotificationService");
        stopNotificationService();
        reply.writeNoException();
        return true;
      // Descriptor queries are answered without a token check, because this transaction carries no
      // token.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.tencent.pushservice.aidl.INotificationService");
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy
      implements INotificationService
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.tencent.pushservice.aidl.INotificationService";
      }

      public boolean scheduleNotification(int id, int delayMinutes, String title, String content, int periodMinutes)
        throws RemoteException
      {
        // Both parcels come from the pool and are recycled in finally even when transact or
        // readException throws, so neither may be touched after the method returns.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.pushservice.aidl.INotificationService");
          data.writeInt(id);
          data.writeInt(delayMinutes);
          data.writeString(title);
          data.writeString(content);
          data.writeInt(periodMinutes);
          // Flags 0 make this a two-way call, so the thread waits for the reply instead of
          // returning at once.
          this.mRemote.transact(Stub.TRANSACTION_scheduleNotification, data, reply, 0);
          // readException rethrows any exception the remote side wrote into the reply. Otherwise
          // it consumes the header so that readInt reads the result.
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean setForgroundProcName(String procName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.pushservice.aidl.INotificationService");
          data.writeString(procName);
          this.mRemote.transact(Stub.TRANSACTION_setForgroundProcName, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean setPushPollRequestUrlString(String deviceId, String url, int port, int sid, int pid, int rid)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.pushservice.aidl.INotificationService");
          data.writeString(deviceId);
          data.writeString(url);
          data.writeInt(port);
          data.writeInt(sid);
          data.writeInt(pid);
          data.writeInt(rid);
          this.mRemote.transact(Stub.TRANSACTION_setPushPollRequestUrlString, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void stopNotificationService()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.pushservice.aidl.INotificationService");
          this.mRemote.transact(Stub.TRANSACTION_stopNotificationService, data, reply, 0);
          reply.readException();
          // The call still waits for the reply so that a remote exception surfaces here.
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean unscheduleAllNotifications()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.pushservice.aidl.INotificationService");
          this.mRemote.transact(Stub.TRANSACTION_unscheduleAllNotifications, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean unscheduleNotification(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.pushservice.aidl.INotificationService");
          data.writeInt(id);
          this.mRemote.transact(Stub.TRANSACTION_unscheduleNotification, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
