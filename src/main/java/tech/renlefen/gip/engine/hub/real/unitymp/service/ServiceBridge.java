/*
 * Implements the UnityAidlInterfaceStub calls by acting on a shared SudUnityService. Lifecycle, surface
 * and destroy requests are posted to the service's mHandler, so they run one at a time, in call
 * order, on that handler's thread. Listener registration, input injection and
 * UnityPlayer.UnitySendMessage run on the caller's thread instead. Most calls check
 * service.mUnityPlayer first and do nothing, or return false, until that field is set. Surface
 * updates reach UnityPlayer methods through reflection, and destroyMG ends by killing the service
 * process.
 */
package tech.renlefen.gip.engine.hub.real.unitymp.service;

import Zalvovex.IUnityAidlListener;
import Zalvovex.UnityAidlInterfaceStub;
import Zalvovex.UnityMPPlayer;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

public final class ServiceBridge extends UnityAidlInterfaceStub {
    /**
     * Shared state holder: the bridge reads mUnityPlayer, mHandler, mListenerList and mMyPid from
     * it, and writes mCorePath, isForeground and isCallDestroy.
     */
    public final SudUnityService service;

    public ServiceBridge(SudUnityService sudUnityService) {
        this.service = sudUnityService;
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final boolean isReady() {
        // Read on the caller's thread without posting, so the answer reflects the field at this
        // moment, which may change once queued handler work runs.
        return service.mUnityPlayer != null;
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final void createUnityPlayer(String corePath) {
        SudLogger.d(SudUnityService._TAG, "createUnityPlayer corePath:" + corePath);
        LogUtils.file("SudUnityService", "createUnityPlayer corePath:" + corePath);
        // The core path is stored and the activity is started later on the handler thread, so this
        // method returns before either has happened.
        service.mHandler.post(() -> {
            this.service.mCorePath = corePath;
            this.service.intentStartUnityPlayerActivity(corePath);
        });
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final void setSurface(Surface surface) {
        // Posted rather than run here, so the reflective surface update happens in order with the
        // other queued lifecycle work.
        this.service.mHandler.post(() -> callUpdateDisplayInternal(surface));
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final void notifySurfaceChanged() {
        this.service.mHandler.post(this::onSurfaceChanged);
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final void resume() {
        this.service.mHandler.post(() -> {
            SudLogger.d(SudUnityService._TAG, "resume");
            LogUtils.file("SudUnityService", "resume");
            if (this.service.mUnityPlayer != null) {
                this.service.mUnityPlayer.resume();
            }
        });
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final void pause() {
        this.service.mHandler.post(() -> {
            SudLogger.d(SudUnityService._TAG, "pause");
            LogUtils.file("SudUnityService", "pause");
            if (this.service.mUnityPlayer != null) {
                this.service.mUnityPlayer.pause();
            }
        });
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final void windowFocusChanged(boolean hasFocus) {
        this.service.mHandler.post(() -> {
            SudLogger.d(SudUnityService._TAG, "windowFocusChanged:" + hasFocus);
            LogUtils.file("SudUnityService", "windowFocusChanged:" + hasFocus);
            if (this.service.mUnityPlayer != null) {
                this.service.mUnityPlayer.windowFocusChanged(hasFocus);
            }
        });
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final void addListener(IUnityAidlListener listener) {
        // Removing the listener first means registering the same listener twice still leaves one
        // entry.
        removeListener(listener);
        this.service.mListenerList.register(listener);
        // The broadcast is opened only to read the current count and is closed right after;
        // beginBroadcast and finishBroadcast must stay paired.
        int size = this.service.mListenerList.beginBroadcast();
        this.service.mListenerList.finishBroadcast();
        SudLogger.d(SudUnityService._TAG, "registerListener listener size = " + size);
        LogUtils.file("SudUnityService", "registerListener listener size = " + size);
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final void removeListener(IUnityAidlListener listener) {
        this.service.mListenerList.unregister(listener);
        int size = this.service.mListenerList.beginBroadcast();
        this.service.mListenerList.finishBroadcast();
        SudLogger.d(SudUnityService._TAG, "unregisterListener listener size = " + size);
        LogUtils.file("SudUnityService", "unregisterListener listener size = " + size);
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final void sendCommand(String gameObject, String methodName, String message) {
        tech.renlefen.gip.asr.base.FileLogHelper.log("unitySendMessage data:", message, "SudUnityService");
        // This static call does not depend on mUnityPlayer, so messages are sent even before the
        // player exists.
        UnityPlayer.UnitySendMessage(gameObject, methodName, message);
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Runs synchronously so a result can be returned; false means either no player yet or the
        // player did not consume the event.
        if (this.service.mUnityPlayer != null) {
            return this.service.mUnityPlayer.injectEvent(event);
        }
        return false;
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (this.service.mUnityPlayer != null) {
            return this.service.mUnityPlayer.injectEvent(event);
        }
        return false;
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final void setInForeground(boolean isForeground) {
        // Set before posting, so the field already holds the new value when checkActivityState
        // runs.
        this.service.isForeground = isForeground;
        this.service.mHandler.post(() -> {
            SudLogger.d(SudUnityService._TAG, "onForegroundChange:" + isForeground);
            LogUtils.file("SudUnityService", "onForegroundChange:" + isForeground);
            this.service.checkActivityState();
        });
    }

    @Override // Zalvovex.UnityAidlInterfaceStub
    public final void destroyMG() {
        // The flag is set at once, before the posted teardown runs.
        this.service.isCallDestroy = true;
        this.service.mHandler.post(() -> {
            try {
                SudLogger.d(SudUnityService._TAG, "destroyMG");
                LogUtils.file("SudUnityService", "destroyMG");
                this.service.stopSelf();
                // The player is paused and loses focus before forceDestroy; an exception in any
                // step skips the steps after it but still reaches the finally block.
                if (this.service.mUnityPlayer != null) {
                    this.service.mUnityPlayer.pause();
                    this.service.mUnityPlayer.windowFocusChanged(false);
                    this.service.mUnityPlayer.forceDestroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
                SudLogger.e(SudUnityService._TAG, "error destroyMG:" + LogUtils.getErrorInfo(e));
                LogUtils.file("SudUnityService", "error destroyMG:" + LogUtils.getErrorInfo(e));
            } finally {
                // The service process is always killed once the game is destroyed
                android.os.Process.killProcess(this.service.mMyPid);
            }
        });
    }

    /**
     * Runs on the handler thread when posted by notifySurfaceChanged; it does nothing when no
     * player exists, and reflection failures are logged, not thrown.
     */
    public final void onSurfaceChanged() {
        SudLogger.d(SudUnityService._TAG, "onSurfaceChanged");
        LogUtils.file("SudUnityService", "onSurfaceChanged");
        if (this.service.mUnityPlayer != null) {
            UnityMPPlayer mpUnityPlayer = this.service.mUnityPlayer;
            try {
                // Not public on UnityPlayer, so it is called through reflection
                Method sendSurfaceChangedEvent = UnityPlayer.class.getDeclaredMethod("sendSurfaceChangedEvent");
                sendSurfaceChangedEvent.setAccessible(true);
                // invoke needs mpUnityPlayer to be a UnityPlayer instance; a missing method or a
                // wrong instance is caught below.
                sendSurfaceChangedEvent.invoke(mpUnityPlayer);
                SudLogger.d(UnityMPPlayer.TAG, "sendSurfaceChangedEvent");
                LogUtils.file("SudMPUnityPlayer", "sendSurfaceChangedEvent");
            } catch (Exception e) {
                SudLogger.e(UnityMPPlayer.TAG, "异常 sendSurfaceChangedEvent:" + LogUtils.getErrorInfo(e));
                Sudwhile.ErrorReporter.report(e, new StringBuilder("异常 sendSurfaceChangedEvent:"), "SudMPUnityPlayer");
            }
        }
    }

    /**
     * Passes display index 0 and the given surface to updateDisplayInternal, and the returned
     * value is only logged. With a null mUnityPlayer the call is skipped, and this method never
     * applies that surface later.
     */
    public final void callUpdateDisplayInternal(Surface surface) {
        SudLogger.d(SudUnityService._TAG, "setSurface:" + surface);
        LogUtils.file("SudUnityService", "setSurface" + surface);
        if (this.service.mUnityPlayer != null) {
            UnityMPPlayer mpUnityPlayer = this.service.mUnityPlayer;
            try {
                // Not public on UnityPlayer, so it is called through reflection
                Method updateDisplayInternal = UnityPlayer.class.getDeclaredMethod("updateDisplayInternal", Integer.TYPE, Surface.class);
                updateDisplayInternal.setAccessible(true);
                Object result = updateDisplayInternal.invoke(mpUnityPlayer, 0, surface);
                SudLogger.d(UnityMPPlayer.TAG, "callUpdateDisplayInternal:" + result);
                LogUtils.file("SudMPUnityPlayer", "callUpdateDisplayInternal:" + result);
            } catch (Exception e) {
                SudLogger.e(UnityMPPlayer.TAG, "异常 callUpdateDisplayInternal:" + LogUtils.getErrorInfo(e));
                Sudwhile.ErrorReporter.report(e, new StringBuilder("异常 callUpdateDisplayInternal:"), "SudMPUnityPlayer");
            }
        }
    }
}
