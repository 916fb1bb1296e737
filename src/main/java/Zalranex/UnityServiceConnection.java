/*
 * Receives the binding result for SudUnityService and wires it into the bridge: it stores the
 * binder, pushes the foreground flag, reads whether the service already has a player, registers
 * the bridge's unityListener and then asks for player creation. On disconnect it clears the binder
 * and, unless destroy was called, tries to bind again two seconds later on the UI thread.
 */
package Zalranex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import tech.renlefen.gip.base.ThreadUtils;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

public final class UnityServiceConnection implements ServiceConnection {

    public final UnityBridgeMgr bridge;

    public UnityServiceConnection(UnityBridgeMgr bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        SudLogger.d(UnityBridgeMgr.TAG, "onServiceConnected");
        LogUtils.file("UnityBridgeMgr", "onServiceConnected");
        // 同进程时直接使用本地接口, 否则使用远程代理
        Zalvovex.IUnityAidlInterface binder;
        if (service == null) {
            binder = null;
        } else {
            // The descriptor must match the one the service's binder declares; otherwise no local
            // interface is found and the remote proxy is used.
            IInterface localInterface = service.queryLocalInterface("tech.renlefen.gip.engine.hub.real.unitymp.service.IUnityAidlInterface");
            if (localInterface instanceof Zalvovex.IUnityAidlInterface) {
                binder = (Zalvovex.IUnityAidlInterface) localInterface;
            } else {
                binder = new Zalvovex.UnityAidlInterfaceProxy(service);
            }
        }
        bridge.unityBinder = binder;

        bridge.callIsForeground();

        try {
            // When the service reports an existing player, callCreateUnityPlayer below returns
            // early; if the query throws, the previous value stays.
            bridge.isUnityPlayerReady = bridge.unityBinder.isReady();
        } catch (RemoteException e) {
            SudLogger.d(UnityBridgeMgr.TAG, "call isCreatedUnityPlayer error:" + LogUtils.getErrorInfo(e));
            LogUtils.file("UnityBridgeMgr", "call isCreatedUnityPlayer error:" + LogUtils.getErrorInfo(e));
        }
        if (bridge.unityBinder == null) {
            LogUtils.file("UnityBridgeMgr", "registerUnityListener mBinder is null");
        } else {
            try {
                bridge.unityBinder.addListener(bridge.unityListener);
            } catch (Exception e) {
                e.printStackTrace();
                SudLogger.d(UnityBridgeMgr.TAG, "callSetSurface error:" + LogUtils.getErrorInfo(e));
                Sudwhile.ErrorReporter.report(e, new StringBuilder("callSetSurface error:"), "UnityBridgeMgr");
            }
        }

        // Runs after unityListener is registered, so the listener is in place when creation
        // starts.
        bridge.callCreateUnityPlayer();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        SudLogger.d(UnityBridgeMgr.TAG, "onServiceDisconnected");
        LogUtils.file("UnityBridgeMgr", "onServiceDisconnected");
        // Clearing the binder makes later calls skip the service and lets bindUnityService's guard
        // pass again.
        bridge.unityBinder = null;
        if (bridge.isDestroyCalled) {
            return;
        }
        ThreadUtils.postDelayedUITask(() -> {
            // Destroy is checked again because it may be called during the 2000 ms wait.
            if (bridge.isDestroyCalled) {
                return;
            }
            SudLogger.d(UnityBridgeMgr.TAG, "onServiceDisconnected delay running bindUnityService");
            LogUtils.file("UnityBridgeMgr", "onServiceDisconnected delay running bindUnityService");
            bridge.bindUnityService();
        }, 2000L);
    }
}
