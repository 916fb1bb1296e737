/*
 * Server-side base for IUnityAidlInterface. Subclasses supply the fourteen methods, and onTransact
 * decodes each incoming transaction code, reads the arguments in the order the proxy wrote them,
 * calls the matching method and writes the reply. A listener binder is resolved to a local object
 * when one exists in this process and is otherwise wrapped in UnityListenerProxy.
 */
package Zalvovex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

public abstract class UnityAidlInterfaceStub extends Binder implements IUnityAidlInterface {
    public static int Version;

    public UnityAidlInterfaceStub() {
        // Registering under the descriptor lets queryLocalInterface on this binder return this
        // object, so same-process callers can skip parceling.
        attachInterface(this, "tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
    }

    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only call codes carry the interface token; system codes such as INTERFACE_TRANSACTION
        // are sent without one, so checking them would fail.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
        }
        if (code == INTERFACE_TRANSACTION) {
            // Answers a descriptor query with the same string the proxy writes as its token.
            reply.writeString("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            return true;
        }

        boolean result;
        switch (code) {
            case 1:
                result = isReady();
                // The no-exception header is written before the result, matching the proxy's
                // readException followed by readInt. If the method throws, neither is written
                // here.
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            case 2:
                String corePath = data.readString();
                createUnityPlayer(corePath);
                reply.writeNoException();
                return true;
            case 3:
                // Reads the presence flag first: 0 yields null and no Surface bytes are consumed.
                Surface surface = data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null;
                setSurface(surface);
                reply.writeNoException();
                return true;
            case 4:
                notifySurfaceChanged();
                reply.writeNoException();
                return true;
            case 5:
                resume();
                reply.writeNoException();
                return true;
            case 6:
                pause();
                reply.writeNoException();
                return true;
            case 7:
                boolean hasFocus = data.readInt() != 0;
                windowFocusChanged(hasFocus);
                reply.writeNoException();
                return true;
            case 8:
                IBinder remote = data.readStrongBinder();
                IUnityAidlListener listener = null;
                if (remote != null) {
                    // A listener living in this process is used directly; a binder from another
                    // process is wrapped in UnityListenerProxy so calls on it become transactions.
                    IInterface local = remote.queryLocalInterface("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlListener");
                    if (local instanceof IUnityAidlListener) {
                        listener = (IUnityAidlListener) local;
                    } else {
                        listener = new UnityListenerProxy(remote);
                    }
                }

                addListener(listener);
                reply.writeNoException();
                return true;
            case 9:
                IBinder remote1 = data.readStrongBinder();
                IUnityAidlListener proxy = null;
                if (remote1 != null) {
                    IInterface local1 = remote1.queryLocalInterface("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlListener");
                    if (local1 instanceof IUnityAidlListener) {
                        proxy = (IUnityAidlListener) local1;
                    } else {
                        // A new proxy is built for the removal too, so it is a different object
                        // from the one passed to addListener for the same binder.
                        proxy = new UnityListenerProxy(remote1);
                    }
                }

                removeListener(proxy);
                reply.writeNoException();
                return true;
            case 10:
                // Strings are read in the order the proxy writes them; reordering either side
                // shifts every value.
                String gameObject = data.readString();
                String methodName = data.readString();
                String message = data.readString();
                sendCommand(gameObject, methodName, message);
                reply.writeNoException();
                return true;
            case 11:
                MotionEvent motionEvent = data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null;
                result = dispatchTouchEvent(motionEvent);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            case 12:
                KeyEvent keyEvent = data.readInt() != 0 ? KeyEvent.CREATOR.createFromParcel(data) : null;
                result = dispatchKeyEvent(keyEvent);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            case 13:
                boolean inForeground = data.readInt() != 0;
                setInForeground(inForeground);
                reply.writeNoException();
                return true;
            case 14:
                destroyMG();
                reply.writeNoException();
                return true;
            default:
                // Unknown codes go to Binder's default handling, which returns false for codes it
                // does not recognise.
                return super.onTransact(code, data, reply, flags);
        }
    }

}
