/*
 * Calls the service makes on a bound app across Binder. UnityListenerProxy implements them for
 * the service and UnityListenerBase for the app. They declare no RemoteException: the proxy logs a
 * failed transaction.
 */
package Zalvovex;

import android.os.IInterface;

public interface IUnityAidlListener extends IInterface {
    void onUnityCreated();

    void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson);

    void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson);
}
