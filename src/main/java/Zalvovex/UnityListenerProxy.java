/*
 * Service-side proxy that turns each IUnityAidlListener call into a Binder transaction on remote,
 * with the codes and argument order that UnityListenerBase.onTransact reads. A failed transaction
 * is logged and dropped.
 */
package Zalvovex;

import android.os.IBinder;
import android.os.Parcel;

import tech.renlefen.gip.logger.SudLogger;

public final class UnityListenerProxy implements IUnityAidlListener {
    public final IBinder remote;

    public UnityListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void onUnityCreated() {
        // This call carries only the interface token.
        transact(1, obtain());
    }

    @Override
    public final void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) {
        Parcel data = obtain();
        data.writeLong(ctxId);
        data.writeString(cmd);
        data.writeString(param);
        data.writeString(state);
        data.writeString(dataJson);
        transact(2, data);
    }

    @Override
    public final void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
        Parcel data = obtain();
        data.writeLong(ctxId);
        data.writeString(state);
        data.writeString(dataJson);
        transact(3, data);
    }

    /**
     * Every call starts with the interface token, which UnityListenerBase checks before it reads
     * any argument.
     */
    private static Parcel obtain() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(UnityListenerBase.DESCRIPTOR);
        return data;
    }

    /**
     * With flags 0 the call is synchronous: this thread waits until the app's onTransact returns.
     * readException rethrows an exception the app wrote into the reply. That, a dead binder or any
     * other failure is logged with its code, and the call is then dropped.
     */
    private void transact(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            SudLogger.e("SudGIP UnityListenerProxy", "transact " + code + " failed", e);
        } finally {
            // Both parcels are recycled whatever the outcome, so each call takes one data parcel
            // and one reply parcel from the pool and gives both back.
            reply.recycle();
            data.recycle();
        }
    }
}
