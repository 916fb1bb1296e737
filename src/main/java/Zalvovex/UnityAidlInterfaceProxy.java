/*
 * Client-side proxy that turns each IUnityAidlInterface call into a synchronous Binder transaction
 * on remote. Every method follows the same steps: obtain request and reply Parcels, write the
 * interface token and the arguments, transact with a fixed code, rethrow any remote exception with
 * readException, read a result if one is expected, and recycle both Parcels in finally. Codes 1 to
 * 14 and the argument order must match the switch in UnityAidlInterfaceStub.onTransact, since that
 * switch is the only contract between the two sides.
 */
package Zalvovex;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

public final class UnityAidlInterfaceProxy implements IUnityAidlInterface {
    /**
     * Binder of the serving side; every call goes through it and none is handled locally.
     */
    public final IBinder remote;

    public UnityAidlInterfaceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Returns the wrapped remote binder, so passing this proxy over Binder hands over the same
     * remote object.
     */
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final boolean isReady() throws RemoteException {
        // Parcels come from a shared pool, which is why both are returned with recycle() even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        boolean result;
        try {
            // Must equal the descriptor the stub checks with enforceInterface, or the call is
            // rejected on the other side.
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            // Flags 0 makes the call two-way, so the thread blocks until the stub has written the
            // reply.
            remote.transact(1, data, reply, 0);
            reply.readException();
            // Any nonzero int counts as true, matching the stub's writeInt(lRet ? 1 : 0).
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    @Override
    public final void createUnityPlayer(String corePath) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            // A null corePath is allowed; writeString encodes null and the stub's readString returns
            // it as null.
            data.writeString(corePath);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final void setSurface(Surface surface) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            // This uses the nullable Parcelable convention: a 1 flag followed by the Surface, or
            // just 0 for null. The stub reads the flag first to choose between createFromParcel
            // and null.
            if (surface != null) {
                data.writeInt(1);
                surface.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final void notifySurfaceChanged() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            // No arguments follow the token; only the code distinguishes notifySurfaceChanged, resume, pause
            // and destroyMG.
            remote.transact(4, data, reply, 0);
            // readException runs before the finally block, so a remote failure reaches the caller
            // as an exception after both Parcels are recycled.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final void resume() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final void pause() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final void windowFocusChanged(boolean hasFocus) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            // Booleans go over as the ints 1 or 0 and are decoded as nonzero on the stub side.
            data.writeInt(hasFocus ? 1 : 0);
            remote.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final void addListener(IUnityAidlListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            // writeStrongInterface writes the listener's binder, or null for a null listener. The
            // stub turns it back into a local object or a UnityListenerProxy.
            data.writeStrongInterface(listener);
            remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final void removeListener(IUnityAidlListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            data.writeStrongInterface(listener);
            remote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final void sendCommand(String gameObject, String methodName, String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            // The stub reads these three strings in this order as gameObject, methodName and message.
            data.writeString(gameObject);
            data.writeString(methodName);
            data.writeString(message);
            remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        boolean result;
        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            // Uses the same 1/0 presence flag as setSurface; a null event crosses as 0 and reaches
            // dispatchTouchEvent as null.
            if (event != null) {
                data.writeInt(1);
                event.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(11, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        boolean result;
        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            if (event != null) {
                data.writeInt(1);
                event.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(12, data, reply, 0);
            reply.readException();
            // The reply holds the no-exception header followed by one int, and they are read in
            // that order.
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    @Override
    public final void setInForeground(boolean inForeground) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            data.writeInt(inForeground ? 1 : 0);
            remote.transact(13, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final void destroyMG() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            // Code 14 is the last call; any code the stub does not list falls through to Binder's
            // default handling.
            remote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

}
