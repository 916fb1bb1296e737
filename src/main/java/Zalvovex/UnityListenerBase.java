/*
 * App-side base for IUnityAidlListener: onTransact decodes each call that UnityListenerProxy
 * sends, codes 1 to 3 in the interface's order, and calls the matching method.
 */
package Zalvovex;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UnityListenerBase extends Binder implements IUnityAidlListener {
    static final String DESCRIPTOR = "tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlListener";

    public UnityListenerBase() {
        // Registers this object under DESCRIPTOR, so that queryLocalInterface in the same process
        // returns it instead of a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only call codes carry the interface token that UnityListenerProxy writes first. System
        // codes such as INTERFACE_TRANSACTION carry none, so the check must not run for them.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 1:
                onUnityCreated();
                break;
            case 2:
                // Arguments are read in the order the proxy wrote them: ctxId, cmd, param, state,
                // dataJson. Any other order would hand the values to the wrong parameters.
                onGameCustomCommand(data.readLong(), data.readString(), data.readString(), data.readString(), data.readString());
                break;
            case 3:
                onAppCustomCommandEventCallback(data.readLong(), data.readString(), data.readString());
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        // The proxy calls readException on the reply, so the reply needs this header even though
        // no value follows it.
        reply.writeNoException();
        return true;
    }
}
