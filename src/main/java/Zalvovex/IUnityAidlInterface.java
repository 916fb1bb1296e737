/*
 * Calls the host makes on the Unity side across Binder. UnityAidlInterfaceProxy implements them
 * for the caller and UnityAidlInterfaceStub for the callee, and each call may throw
 * RemoteException when the transaction fails.
 */
package Zalvovex;

import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

public interface IUnityAidlInterface extends IInterface {
    boolean isReady() throws RemoteException;

    void setParam(String param) throws RemoteException;

    void setSurface(Surface surface) throws RemoteException;

    void release() throws RemoteException;

    void resume() throws RemoteException;

    void pause() throws RemoteException;

    void setActive(boolean active) throws RemoteException;

    void addListener(IUnityAidlListener listener) throws RemoteException;

    void removeListener(IUnityAidlListener listener) throws RemoteException;

    void sendCommand(String cmd, String taskId, String dataJson) throws RemoteException;

    /**
     * The event may be null; both sides encode it with a presence flag, and the result comes back
     * as the int in the reply.
     */
    boolean dispatchTouchEvent(MotionEvent event) throws RemoteException;

    boolean dispatchKeyEvent(KeyEvent event) throws RemoteException;

    void setInForeground(boolean inForeground) throws RemoteException;

    void destroyMG() throws RemoteException;

}
