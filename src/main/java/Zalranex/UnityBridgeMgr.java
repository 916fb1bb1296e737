/*
 * Hosts a Unity player that runs inside SudUnityService: when a game starts it adds a full-size
 * surface view to the container, binds the service, and passes the surface, the foreground state
 * and JSON messages through unityBinder. Control runs from createUnitySurfaceView through the
 * surface callbacks and bindUnityService to serviceConnection's connect callback and
 * callCreateUnityPlayer; display changes received by onAppDisplayChanged(int) rerun binding and creation. Every
 * step rechecks the shared flags (start called, destroy called, foreground, binder present, player
 * ready), so early calls are dropped and the last caller to find all conditions met does the work.
 * Outgoing app commands get a fresh ctx id, and game commands are marked in callbackFlags so each
 * gets at most one reply.
 */
package Zalranex;

import Suddouble.AppDisplayListener;
import Suddouble.AppDisplayState;
import Suddouble.AppDisplayMonitorHolder;
import Suddouble.AppDisplayMonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.Surface;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.json.JSONObject;

import tech.renlefen.gip.base.ThreadUtils;
import tech.renlefen.gip.core.GameInfo;
import tech.renlefen.gip.core.ISudListenerNotifyStateChange;
import tech.renlefen.gip.engine.hub.real.unitymp.service.SudUnityService;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

import z.PlainText;

/**
 * Unity mp版本的桥接
 */
public final class UnityBridgeMgr implements AppDisplayListener {

    public static final String TAG = "SudGIP " + UnityBridgeMgr.class.getSimpleName();

    public final Activity activity;
    public final FrameLayout container;

    /**
     * Created once by createUnitySurfaceView; while it is non-null, later start calls skip
     * creation and only try to bind.
     */
    public Sudsynchronized.SudUnitySurfaceView unitySurfaceView;
    public Ralnoza.SudGameWrapper sudUnityBridgeListener = null;
    /**
     * Its value field is incremented before each use in sendAppCustomCommandEvent, so every
     * accepted app command gets a new ctx id.
     */
    public final Suddouble.CtxIdCounter ctxIds = new Suddouble.CtxIdCounter();
    /**
     * Maps a ctx id, boxed as Long, to the callback given to sendAppCustomCommandEvent; commands
     * sent without a callback add no entry.
     */
    public final HashMap changeListeners = new HashMap();
    /**
     * Holds Boolean.TRUE for each ctx id that GameCustomCommandTask passed to the listener; keys
     * are boxed Long, so lookups must also pass a long, because an Integer of the same value never
     * matches.
     */
    public final HashMap callbackFlags = new HashMap();
    /**
     * Set by GameCustomCommandTask when the game-object-ready state arrives; until then both send
     * methods refuse to send.
     */
    public boolean gameObjectReady = false;
    public Ralnoza.GameReadyNotifier readyListener = null;
    /**
     * Once true, binding, player creation, surface view creation and the delayed rebind after a
     * disconnect are all skipped.
     */
    public boolean isDestroyCalled = false;
    public Surface surface;
    /**
     * Taken from GameInfo.etCorePath on each start call and passed to the binder when the player
     * is created.
     */
    public String corePath;
    /**
     * Set when the service connects and cleared when it disconnects; while null, every call to the
     * service is skipped and bindUnityService may bind again.
     */
    public Zalvovex.IUnityAidlInterface unityBinder;
    public boolean isStartGameCalled;
    public boolean isUnityPlayerReady;
    public boolean isForeground = true;
    public boolean isVisible = true;
    public Sudboolean.GameViewListener gameViewListener;

    public UnityBridgeMgr(Activity activity, FrameLayout container, Ralnoza.SudGameWrapper sudUnityBridgeListener) {
        this.activity = activity;
        this.container = container;
        this.sudUnityBridgeListener = sudUnityBridgeListener;

        // 先移除再添加, 避免重复注册
        AppDisplayMonitor displayMonitor = AppDisplayMonitorHolder.INSTANCE;
        displayMonitor.listeners.remove(this);
        displayMonitor.listeners.add(this);
        displayMonitor.follow(activity.getApplication());
    }

    /**
     * The listener counts as present only when it is non-null and its mgId is nonzero; both
     * send methods and GameCustomCommandTask stop otherwise.
     */
    public boolean hasBridgeListener() {
        return sudUnityBridgeListener != null && sudUnityBridgeListener.mgId != 0L;
    }

    public void bindUnityService() {
        // A bound binder, a destroy call or a missing start call all end here; a second call after
        // the connect callback returns here because unityBinder is set.
        if (unityBinder != null || isDestroyCalled || !isStartGameCalled) {
            SudLogger.d(TAG, "bindUnityService intecept mBinder:" + unityBinder + " _isCalledDestroyMG:" + isDestroyCalled + " isCallStartGame:" + isStartGameCalled);
            LogUtils.file("UnityBridgeMgr", "bindUnityService intecept mBinder:" + unityBinder + " _isCalledDestroyMG:" + isDestroyCalled + " isCallStartGame:" + isStartGameCalled);
            return;
        }
        if (!isForeground()) {
            SudLogger.d(TAG, "bindUnityService not the foreground");
            LogUtils.file("UnityBridgeMgr", "bindUnityService not the foreground");
            return;
        }
        SudLogger.d(TAG, "bindUnityService");
        LogUtils.file("UnityBridgeMgr", "bindUnityService");
        // startService keeps the service started beyond this binding, and BIND_AUTO_CREATE creates
        // it if needed; the result arrives in serviceConnection's onServiceConnected.
        Intent intent = new Intent(activity, SudUnityService.class);
        activity.startService(intent);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called from both the connect callback and display changes, so whichever call comes last with
     * the game started, a binder, foreground state, no destroy and no ready player creates the
     * player.
     */
    public void callCreateUnityPlayer() {
        if (!isStartGameCalled) {
            SudLogger.d(TAG, "callCreateUnityPlayer but no call startGame");
            LogUtils.file("UnityBridgeMgr", "callCreateUnityPlayer but no call startGame");
            return;
        }
        if (unityBinder == null) {
            SudLogger.d(TAG, "callCreateUnityPlayer but mBinder is null");
            LogUtils.file("UnityBridgeMgr", "callCreateUnityPlayer but mBinder is null");
            return;
        }
        if (!isForeground()) {
            SudLogger.d(TAG, "callCreateUnityPlayer not the foreground");
            LogUtils.file("UnityBridgeMgr", "callCreateUnityPlayer not the foreground");
            return;
        }
        if (isDestroyCalled) {
            SudLogger.d(TAG, "callCreateUnityPlayer but _isCalledDestroyMG");
            LogUtils.file("UnityBridgeMgr", "callCreateUnityPlayer but _isCalledDestroyMG");
            return;
        }
        if (isUnityPlayerReady) {
            SudLogger.d(TAG, "callCreateUnityPlayer but UnityPlayer is Ready");
            LogUtils.file("UnityBridgeMgr", "callCreateUnityPlayer but UnityPlayer is Ready");
            return;
        }
        try {
            unityBinder.createUnityPlayer(corePath);
        } catch (Exception e) {
            e.printStackTrace();
            SudLogger.d(TAG, "callCreateUnityPlayer error:" + LogUtils.getErrorInfo(e));
            Sudwhile.ErrorReporter.report(e, new StringBuilder("callCreateUnityPlayer error:"), "UnityBridgeMgr");
        }
    }

    /**
     * Reads the state kept by the shared monitor AppDisplayMonitorHolder.INSTANCE; only the values 3 and 1 count as
     * foreground.
     */
    public static boolean isForeground() {
        int state = AppDisplayMonitorHolder.INSTANCE.state;
        if (state == 3) {
            return true;
        }
        return state == 1;
    }

    /**
     * Pushes the current foreground flag to the service on every connect and every display change;
     * skipped while unbound.
     */
    public void callIsForeground() {
        if (unityBinder == null) {
            SudLogger.d(TAG, "callIsForeground but mBinder is null");
            LogUtils.file("UnityBridgeMgr", "callIsForeground but mBinder is null");
            return;
        }
        try {
            unityBinder.setInForeground(isForeground());
        } catch (Exception e) {
            e.printStackTrace();
            SudLogger.d(TAG, "callIsForeground error:" + LogUtils.getErrorInfo(e));
            Sudwhile.ErrorReporter.report(e, new StringBuilder("callIsForeground error:"), "UnityBridgeMgr");
        }
    }

    /**
     * Sends the stored surface, so after surfaceDestroyed the service receives null; while unbound
     * the call is only logged.
     */
    public void callSetSurface() {
        if (unityBinder != null) {
            try {
                unityBinder.setSurface(surface);
            } catch (Exception e) {
                e.printStackTrace();
                SudLogger.d(TAG, "callSetSurface error:" + LogUtils.getErrorInfo(e));
                Sudwhile.ErrorReporter.report(e, new StringBuilder("callSetSurface error:"), "UnityBridgeMgr");
            }
        } else {
            LogUtils.file("UnityBridgeMgr", "callSetSurface mBinder is null");
        }
    }

    public final UnityServiceConnection serviceConnection = new UnityServiceConnection(this);

    public final UnityListenerStub unityListener = new UnityListenerStub(this);

    /**
     * Unity和App的交互Api
     *
     * @param state    消息的key
     * @param dataJson json数据
     */
    public void sendAppCustomCommandEvent(String state, String dataJson, ISudListenerNotifyStateChange callback) throws RemoteException {
        SudLogger.d(TAG, "sendAppCustomCommandEvent");
        // A call off the main thread is only logged as an error; the method carries on.
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "sendAppCustomCommandEvent, please call in UI/Main Thread");
        }

        // Before the game object is ready the command is rejected: a given callback receives
        // onFailure with code -1, otherwise the message is only logged.
        if (!gameObjectReady) {
            String msg = "SudMGSDK GameObject not ready";
            SudLogger.d(TAG, msg);
            LogUtils.file("UnityBridgeMgr", "sendAppCustomCommandEvent GameObjectNotReady!!! state:" + state + "  dataJson:" + dataJson);
            if (callback != null) {
                callback.onFailure(-1, PlainText.of(msg));
            } else {
                SudLogger.d(TAG, msg);
            }
            return;
        }

        if (!hasBridgeListener()) {
            String msg = "please call init";
            LogUtils.file("UnityBridgeMgr", "error sendAppCustomCommandEvent checkMG  _sudUnityBridgeListener:" + sudUnityBridgeListener + "  state:" + state + "  dataJson:" + dataJson);
            if (callback != null) {
                callback.onFailure(-1, PlainText.of(msg));
            } else {
                SudLogger.w(TAG, msg);
            }
            return;
        }

        // The id is taken only after both checks pass, so rejected commands use no id; e.g. if the
        // counter holds 4, this command gets 5 and its callback is filed under 5.
        long ctxId = ++ctxIds.value;
        if (callback != null) {
            changeListeners.put(ctxId, callback);
        }
        String method = "OnAppCustomCommandEvent";
        String objName = "SudMGSDK";
        String data = "";
        try {
            // data_json is stored as a string, not as a nested object, so quotes inside dataJson
            // are escaped in the resulting text.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ctx_id", ctxId);
            jsonObject.put("state", state);
            jsonObject.put("data_json", dataJson);
            data = jsonObject.toString();
        } catch (Exception e) {
        }
        // The message goes out only while bound; otherwise nothing is sent, and the callback
        // stored above is taken back and receives onFailure with code -1.
        if (unityBinder != null) {
            tech.renlefen.gip.asr.base.FileLogHelper.log("callUnitySendMessage data:", data, "UnityBridgeMgr");
            unityBinder.sendCommand(objName, method, data);
        } else if (callback != null) {
            changeListeners.remove(ctxId);
            callback.onFailure(-1, PlainText.of("unity service not bound"));
        }
    }

    /**
     * InvokeOnGameCustomCommand 返回后结果
     *
     * @param ctxId     唯一标志
     * @param isSuccess 是否执行成功
     * @param state     消息类型
     * @param resp      json数据
     */
    public void sendGameCustomCommandCallback(long ctxId, boolean isSuccess, String state, String resp) throws RemoteException {
        SudLogger.d(TAG, "sendGameCustomCommandCallback:" + ctxId);
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "sendAppCustomCommandEvent, please call in UI/Main Thread");
        }

        // The same readiness and listener checks as in sendAppCustomCommandEvent apply, but a
        // rejected reply is only logged and its flag stays in callbackFlags.
        if (!gameObjectReady) {
            String msg = "SudMGSDK GameObject not ready";
            SudLogger.d(TAG, msg);
            LogUtils.file("UnityBridgeMgr", msg);
            return;
        }

        if (!hasBridgeListener()) {
            String msg = "please call init";
            SudLogger.w(TAG, msg);
            LogUtils.file("UnityBridgeMgr", msg);
            return;
        }

        // 判断是否调用了InvokeOnGameCustomCommand
        Boolean isContains = (Boolean) callbackFlags.get(ctxId);
        callbackFlags.remove(ctxId); // 删掉key
        // Removing the flag before this check makes the reply one-shot: a second reply for the
        // same ctxId, or a reply for an id the game never sent, finds null and stops.
        if (isContains == null || !isContains) {
            return;
        }

        String method = "OnGameCustomCommandCallback";
        String objName = "SudMGSDK";
        String data = gameCustomCommandCallbackData(ctxId, isSuccess, state, resp);
        if (unityBinder != null) {
            tech.renlefen.gip.asr.base.FileLogHelper.log("callUnitySendMessage data:", data, "UnityBridgeMgr");
            unityBinder.sendCommand(objName, method, data);
        }
    }

    /**
     * The reply's text for SudMGSDK's OnGameCustomCommandCallback, in either engine.
     */
    public static String gameCustomCommandCallbackData(long ctxId, boolean isSuccess, String state, String resp) {
        String data = "";
        try {
            // Same payload as outgoing app commands plus is_success, sent to SudMGSDK's
            // OnGameCustomCommandCallback.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ctx_id", ctxId);
            jsonObject.put("is_success", isSuccess);
            jsonObject.put("state", state);
            jsonObject.put("data_json", resp);
            data = jsonObject.toString();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Sets the X translation back to 0, undoing the offset applied when the view was created.
     */
    public void resetSurfaceTranslation() {
        if (unitySurfaceView != null) {
            unitySurfaceView.setTranslationX(0.0F);
        }
    }

    /**
     * 收到启动游戏消息后
     */
    public void createUnitySurfaceView(GameInfo gameInfo) {
        // Recorded before the guard, so a repeated start call still updates corePath and the start
        // flag that bindUnityService and callCreateUnityPlayer require.
        isStartGameCalled = true;
        corePath = gameInfo.etCorePath;
        if (isDestroyCalled || unitySurfaceView != null) {
            SudLogger.d(TAG, "createUnitySurfaceView intecept _isCalledDestroyMG:" + isDestroyCalled + " mSudUnitySurfaceView:" + unitySurfaceView);
            LogUtils.file("UnityBridgeMgr", "createUnitySurfaceView intecept _isCalledDestroyMG:" + isDestroyCalled + " mSudUnitySurfaceView:" + unitySurfaceView);
            // With a view already present only a bind attempt is made, and bindUnityService's own
            // guards decide whether it runs.
            if (unitySurfaceView != null) {
                bindUnityService();
            }
            return;
        }

        SudLogger.d(TAG, "createUnitySurfaceView");
        LogUtils.file("UnityBridgeMgr", "createUnitySurfaceView");

        unitySurfaceView = new Sudsynchronized.SudUnitySurfaceView(activity);
        // The view starts shifted along X by Suddouble.ScreenUtils.getScreenWidth() until
        // resetSurfaceTranslation sets the shift to 0.
        unitySurfaceView.setTranslationX(Suddouble.ScreenUtils.getScreenWidth());

        unitySurfaceView.setOnSudUnitySurfaceListener(new SudUnitySurfaceListener(this));
        unitySurfaceView.getHolder().addCallback(new UnitySurfaceCallback(this));
        // Index 0 puts the view below the container's other children, filling it in both
        // directions.
        container.addView(unitySurfaceView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        unitySurfaceView.requestFocus();
    }

    /**
     * Display-state callback from the monitor registered in the constructor: the service first
     * hears the new foreground flag, then, in foreground, a bind and a player creation are tried,
     * each stopping at its own guards; e.g. with a binder already present only creation can
     * proceed.
     */
    @Override
    public void onAppDisplayChanged(int state) {
        LogUtils.file("UnityBridgeMgr", "onAppDisplayChanged:" + AppDisplayState.name(state));
        SudLogger.d(TAG, "onAppDisplayChanged:" + AppDisplayState.name(state));
        callIsForeground();
        if (isForeground()) {
            bindUnityService();
            callCreateUnityPlayer();
        }
    }
}
