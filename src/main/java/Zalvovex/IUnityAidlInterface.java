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

    void createUnityPlayer(String corePath) throws RemoteException;

    void setSurface(Surface surface) throws RemoteException;

    void notifySurfaceChanged() throws RemoteException;

    void resume() throws RemoteException;

    void pause() throws RemoteException;

    void windowFocusChanged(boolean hasFocus) throws RemoteException;

    void addListener(IUnityAidlListener listener) throws RemoteException;

    void removeListener(IUnityAidlListener listener) throws RemoteException;

    void sendCommand(String gameObject, String methodName, String message) throws RemoteException;

    /**
     * The event may be null; both sides encode it with a presence flag, and the result comes back
     * as the int in the reply.
     */
    boolean dispatchTouchEvent(MotionEvent event) throws RemoteException;

    boolean dispatchKeyEvent(KeyEvent event) throws RemoteException;

    void setInForeground(boolean inForeground) throws RemoteException;

    void destroyMG() throws RemoteException;

}
