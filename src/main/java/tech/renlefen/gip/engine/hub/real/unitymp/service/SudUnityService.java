/*
 * Hosts a Unity player through a service and relays its events to clients bound through the
 * IUnityAidlInterface stub. A request to start the player goes through intentStartUnityPlayerActivity.
 * That method either reports an existing UnityMPPlayer straight to the UnityViewListener, or
 * registers that listener with SudUnityMPPlayerActivity and launches it. Game and app custom
 * commands arrive through the listener registration made in onCreate and are fanned out to every
 * IUnityAidlListener in mListenerList. mUnityPlayer, isForeground, isCallDestroy and mCorePath
 * are only read in this class, never assigned.
 */
package tech.renlefen.gip.engine.hub.real.unitymp.service;

import Zalvovex.IUnityAidlInterface;
import Zalvovex.IUnityAidlListener;
import Zalvovex.UnityMPPlayer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import tech.renlefen.base.utils.UtilsBridge;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogConfig;
import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.engine.hub.real.unity.running.IUnityGameCustomCommandListener;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;

/**
 * Unity 服务
 * 通过 SudUnityMPPlayerActivity 创建 UnityMPPlayer，并将游戏自定义命令跨进程通知给监听方
 */
public class SudUnityService extends Service implements IUnityGameCustomCommandListener {
    static final String _TAG = "SudGIP " + SudUnityService.class.getSimpleName();
    private static final String FILE_TAG = SudUnityService.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside the service's
     * lifetime.
     */
    private static SudUnityService sSudUnityService;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service.
     */
    Handler mHandler = new Handler();
    /**
     * 当前进程pid
     */
    int mMyPid = android.os.Process.myPid();
    /**
     * app 是否处于前台，见 {@link #checkActivityState()}
     */
    boolean isForeground;
    /**
     * When true, checkActivityState never launches the activity again.
     */
    boolean isCallDestroy;
    /**
     * Library directory passed to the activity when checkActivityState launches it again.
     */
    String mCorePath;
    /**
     * 跨进程通知监听
     */
    RemoteCallbackList<IUnityAidlListener> mListenerList = new RemoteCallbackList<>();
    /**
     * Checked first by both intentStartUnityPlayerActivity and checkActivityState; null means no
     * player has been reported to this service.
     */
    public UnityMPPlayer mUnityPlayer;
    /**
     * 监听 UnityMPPlayer 创建
     */
    private UnityPlayerListener mOnUnityViewCreatedListener = new UnityViewListener(this);
    /**
     * Returned from onBind, so every bound client talks to this object.
     */
    private IUnityAidlInterface mStub = new ServiceBridge(this);

    public static SudUnityService getInstance() {
        return sSudUnityService;
    }

    /**
     * The listener is registered before startActivity so the new activity's onCreate finds it;
     * when a player already exists, no activity is launched at all.
     */
    final void intentStartUnityPlayerActivity(String libraryPath) {
        SudLogger.d(_TAG, "intentStartUnityPlayerActivity");
        LogUtils.file(FILE_TAG, "intentStartUnityPlayerActivity");

        // 已存在 UnityMPPlayer 时直接回调
        if (mUnityPlayer != null) {
            ((UnityViewListener) mOnUnityViewCreatedListener).onUnityViewCreated(mUnityPlayer);
            return;
        }

        // UnityMPPlayer 创建完成后回调
        SudUnityMPPlayerActivity.setOnUnityMPPlayerActivityListener(mOnUnityViewCreatedListener);
        startUnityPlayerActivity(libraryPath);
    }


    private void startUnityPlayerActivity(String libraryPath) {
        SudLogger.d(_TAG, "startUnityPlayerActivity");
        LogUtils.file(FILE_TAG, "startUnityPlayerActivity");
        Intent intent = new Intent(this, SudUnityMPPlayerActivity.class);
        intent.putExtra(SudUnityMPPlayerActivity.LIBRARY_PATH, libraryPath);
        // 非 Activity【例如 Service or ApplicationContext】中启动 Activity 需要加以下标记
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 判断 SudUnityMPPlayerActivity 是否创建，未创建则重新调起 Activity
     */
    final void checkActivityState() {
        // The guards run in order: with a player present, isCallDestroy false, isForeground true
        // and SudUnityMPPlayerActivity.isCreated false, the activity is started with mCorePath;
        // any other combination only logs and returns.
        if (mUnityPlayer == null) {
            SudLogger.d(_TAG, "checkActivityState mUnityPlayer is null");
            LogUtils.file(FILE_TAG, "checkActivityState mUnityPlayer is null");
            return;
        }
        if (isCallDestroy) {
            SudLogger.d(_TAG, "checkActivityState isCallDestroy");
            LogUtils.file(FILE_TAG, "checkActivityState isCallDestroy");
            return;
        }
        if (!isForeground) {
            SudLogger.d(_TAG, "checkActivityState but no foreground");
            LogUtils.file(FILE_TAG, "checkActivityState but no foreground");
            return;
        }
        if (SudUnityMPPlayerActivity.isCreated) {
            SudLogger.d(_TAG, "checkActivityState activity is running");
            LogUtils.file(FILE_TAG, "checkActivityState activity is running");
            return;
        }
        startUnityPlayerActivity(mCorePath);
    }

    /**
     * 跨进程通知监听方 unity 已创建
     */
    final void notifyOnUnityCreated() {
        // beginBroadcast returns the number of registered callbacks at this moment, and
        // finishBroadcast must be called before another broadcast can begin.
        int n = mListenerList.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                IUnityAidlListener b = mListenerList.getBroadcastItem(i);
                if (b != null) {
                    b.onUnityCreated();
                }
            }
        } finally {
            mListenerList.finishBroadcast();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogConfig logConfig = LogUtils.getConfig();
        String dirName = "SudMGP";
        // Sets the log directory name before this service writes its first log line, so its file
        // logs are stored under that name.
        logConfig.dirName = UtilsBridge.isSpace(dirName) ? "util" : dirName;

        SudLogger.d(_TAG, "onCreate pid:" + mMyPid);
        LogUtils.file(FILE_TAG, "onCreate");
        sSudUnityService = this;
        // Registers this service as the command listener, so game commands reach
        // onGameCustomCommand only once the service exists.
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SudLogger.d(_TAG, "onDestroy");
        LogUtils.file(FILE_TAG, "onDestroy");
        sSudUnityService = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        SudLogger.d(_TAG, "onBind");
        LogUtils.file(FILE_TAG, "onBind");
        return mStub.asBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SudLogger.d(_TAG, "onStartCommand");
        LogUtils.file(FILE_TAG, "onStartCommand");
        // With START_NOT_STICKY, the system does not recreate the service by itself after the
        // process is killed; it returns only through a new start or bind.
        return START_NOT_STICKY;
    }

    @Override
    public void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) {
        String msg = "onGameCustomCommand ctxId:" + ctxId + " cmd:" + cmd + " param:" + param + " state:" + state + " dataJson:" + dataJson;
        SudLogger.d(_TAG, msg);
        LogUtils.file(FILE_TAG, msg);

        // 跨进程通知 onGameCustomCommand
        try {
            int n = mListenerList.beginBroadcast();
            // The inner finally ends the broadcast even when a listener throws, so the next
            // beginBroadcast does not fail with IllegalStateException; the outer catch logs and
            // reports, and listeners after the failing one miss this command.
            try {
                for (int i = 0; i < n; i++) {
                    IUnityAidlListener b = mListenerList.getBroadcastItem(i);
                    if (b != null) {
                        b.onGameCustomCommand(ctxId, cmd, param, state, dataJson);
                    }
                }
            } finally {
                mListenerList.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SudLogger.e(_TAG, "通知异常 onGameCustomCommand:" + LogUtils.getErrorInfo(e));
            Sudwhile.ErrorReporter.report(e, new StringBuilder("通知异常 onGameCustomCommand:"), FILE_TAG);
        }
    }

    @Override
    public void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
        String msg = "onAppCustomCommandEventCallback ctxId:" + ctxId + " state:" + state + " dataJson:" + dataJson;
        SudLogger.d(_TAG, msg);
        LogUtils.file(FILE_TAG, msg);

        // 跨进程通知 onAppCustomCommandEventCallback
        try {
            int n = mListenerList.beginBroadcast();
            // Same pattern as onGameCustomCommand: the broadcast always ends, and a throwing
            // listener stops delivery to the listeners after it.
            try {
                for (int i = 0; i < n; i++) {
                    IUnityAidlListener b = mListenerList.getBroadcastItem(i);
                    if (b != null) {
                        b.onAppCustomCommandEventCallback(ctxId, state, dataJson);
                    }
                }
            } finally {
                mListenerList.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SudLogger.e(_TAG, "通知异常 onAppCustomCommandEventCallback:" + LogUtils.getErrorInfo(e));
            Sudwhile.ErrorReporter.report(e, new StringBuilder("通知异常 onAppCustomCommandEventCallback:"), FILE_TAG);
        }
    }
}
