/*
 * Creates a Unity player inside a short-lived activity, hands it to a waiting listener, then sends
 * the activity out of sight. The caller must assign the static onUnityViewCreatedListener before
 * launching with the LIBRARY_PATH extra. onCreate builds the player through createUnityPlayer,
 * removes this activity's references from it, moves it into the listener's holder (Sudprotected.UnityPlayerHolder) and
 * attaches it to the listener's UnityRealSudFSTAPPImpl. The player lives in a static field, so
 * later launches reuse it instead of building a new one.
 */
package tech.renlefen.gip.engine.hub.real.unity.activity;

import F.SoLoader;

import Sudprotected.OnUnityViewCreatedListener;
import Sudprotected.UnityPlayerHolder;

import Pelderio.UnityRealSudFSTAPPImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import tech.renlefen.base.utils.ReflectUtils;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

/**
 * Unity Activity
 * 创建 UnityPlayer 后交给 Sudprotected.UnityPlayerHolder
 */
public class SudUnityPlayerActivity extends Activity {
    /**
     * Intent extra key whose value is the directory given to SoLoader.load and used as the
     * temporary nativeLibraryDir.
     */
    public static final String LIBRARY_PATH = "SudUnityPlayer-LIBRARYPATH";
    private static final String _TAG = "SudGIP " + SudUnityPlayerActivity.class.getSimpleName();
    private static final String FILE_TAG = SudUnityPlayerActivity.class.getSimpleName();
    /**
     * Must be assigned before each launch, because every onCreate clears it at the end; if it is
     * null when onCreate runs, nothing is created and the activity finishes.
     */
    public static OnUnityViewCreatedListener onUnityViewCreatedListener;
    /**
     * Static so the player outlives this activity; once it is set, later onCreate calls skip
     * createUnityPlayer and hand over the same player again.
     */
    public static Sudprotected.UnityPlayerWrapper _unityPlayer;

    /**
     * Builds nothing when no listener is waiting, which leaves _unityPlayer null and sends
     * onCreate down its finish branch.
     */
    private void createUnityPlayer() {
        if (onUnityViewCreatedListener == null) {
            SudLogger.e(_TAG, "createUnityPlayer listener is null");
            LogUtils.file(FILE_TAG, "createUnityPlayer listener is null");
            return;
        }

        Intent intent = getIntent();
        // A missing extra gives null, and new File(null) throws NullPointerException, which the
        // Throwable catch in onCreate logs.
        String library_path = intent.getStringExtra(LIBRARY_PATH);

        LogUtils.file(FILE_TAG, "init dynamic so");
        SudLogger.d(_TAG, "init dynamic so");
        SoLoader.load(getClassLoader(), new File(library_path));

        // 临时更换nativeLibraryDir路径
        ApplicationInfo info = getApplicationInfo();
        // The real value is kept so it can be restored right after the player is constructed.
        String nativeLibraryDir = info.nativeLibraryDir;
        // ApplicationInfo is changed in place only around the player's constructor, so
        // the player is built while nativeLibraryDir points at library_path, and the app's value
        // is put back immediately after.
        info.nativeLibraryDir = library_path;

        try {
            _unityPlayer = new Sudprotected.UnityPlayerWrapper(this, UnityPlayerHolder.sharedHolder);
        } finally {
            // 还原nativeLibraryDir
            info.nativeLibraryDir = nativeLibraryDir;
        }

        // Unity 默认创建 id unitySurfaceView 的名称是固定的
        int unitySurfaceViewId = getResources().getIdentifier("unitySurfaceView", "id", getPackageName());
        // If Unity has no view with that id, the null check skips the surface setup and the player
        // is still handed over.
        SurfaceView view = _unityPlayer.findViewById(unitySurfaceViewId);
        if (view != null) {
            // Sets the format of this surface. This method is provided as a convenience; some parameters that
            // you set with SurfaceHolder.setFormat may be ignored.
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);
            // the surface view never places its surface on top of its window
            view.setZOrderOnTop(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SudLogger.d(_TAG, "onCreate");
        LogUtils.file(FILE_TAG, "onCreate");
        // Any creation error is caught so onCreate always reaches the branch below; with
        // _unityPlayer still null it finishes.
        if (_unityPlayer == null) {
            try {
                createUnityPlayer();
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtils.file(FILE_TAG, "发生了错误：" + LogUtils.getErrorInfo(e));
                SudLogger.e(_TAG, "发生了错误：" + e.getMessage());
            }
        }
        // Local copies of the two static fields keep the checks and the hand-off below working on
        // the same pair of values.
        Sudprotected.UnityPlayerWrapper unityPlayer = _unityPlayer;
        OnUnityViewCreatedListener listener = onUnityViewCreatedListener;
        if (unityPlayer != null && listener != null) {
            // 将 UnityPlayer 交给 Sudprotected.UnityPlayerHolder，并通知 UnityRealSudFSTAPPImpl
            Sudprotected.UnityViewCreatedListenerImpl listenerImpl = (Sudprotected.UnityViewCreatedListenerImpl) listener;
            SudLogger.d(UnityPlayerHolder.TAG, "onUnityViewCreated:" + unityPlayer);
            LogUtils.file("SudUnityPlayerMgr", "onUnityViewCreated:" + unityPlayer);
            UnityPlayerHolder holder = listenerImpl.holder;
            holder.activity = null;
            // The holder keeps the application context and no activity, so it does not pin this
            // short-lived activity.
            holder.context = listenerImpl.context.getApplicationContext();
            listenerImpl.holder.unityPlayer = unityPlayer;
            // After this call the player refers to the listener's context instead of this
            // activity.
            unityPlayer.setContextByReflect(listenerImpl.context);
            // mActivity 与 currentActivity 都置为 null，不再持有当前 Activity
            ReflectUtils.setField(UnityPlayer.class, listenerImpl.holder.unityPlayer, "mActivity", null);
            UnityPlayer.currentActivity = null;
            Sudprotected.UnityPlayerWrapper playerView = listenerImpl.holder.unityPlayer;
            // A player reused from an earlier launch may still have a parent; Android throws
            // IllegalStateException when a view that already has a parent is added, so it is
            // detached before addUnityView.
            if (playerView != null && playerView.getParent() != null) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }

            Pelderio.UnityViewCallback callback = listenerImpl.callback;
            Sudprotected.UnityPlayerWrapper createdPlayer = listenerImpl.holder.unityPlayer;
            LogUtils.file("UnityRealSudFSTAPPImpl", "onCreateUnityView");
            SudLogger.d(UnityRealSudFSTAPPImpl.TAG, "onCreateUnityView");
            UnityRealSudFSTAPPImpl app = callback.app;
            // If the app is already destroyed, it receives nothing, but the player stays in the
            // holder and the listener is still cleared below.
            if (!app.destroyed) {
                app.unityView = createdPlayer;
                // The app's player field and surface callback are set before addUnityView, so
                // they are in place when the view is attached.
                createdPlayer.setSurfaceCallback(app.surfaceCallback);
                callback.app.addUnityView(createdPlayer);
                // 就绪时立即执行，否则留待就绪后执行
                Sudinterface.SudUnityBridgeMgr readyState = Sudinterface.SudUnityBridgeMgr.INSTANCE;
                Pelderio.UnityViewReadyTask task = new Pelderio.UnityViewReadyTask(callback);
                // pendingTask holds one task, so a newer launch replaces an older queued one: two
                // launches before the ready state is reached leave only the second task to run.
                if (readyState.gameObjectReady) {
                    task.run();
                    readyState.pendingTask = null;
                } else {
                    readyState.pendingTask = task;
                }
            }
            onUnityViewCreatedListener = null;
            // moveTaskToBack(true) moves the whole task behind the app instead of finishing, so
            // this activity stays alive in the background.
            moveTaskToBack(true);
        } else {
            onUnityViewCreatedListener = null;
            // Without both a player and a listener there is nothing to hand over, so the activity
            // closes itself.
            finish();
        }
    }

    @Override
    public void onStart() {
        // The remaining lifecycle callbacks only log, to show the activity's state.
        super.onStart();
        SudLogger.d(_TAG, "onStart");
        LogUtils.file(FILE_TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        SudLogger.d(_TAG, "onResume");
        LogUtils.file(FILE_TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        SudLogger.d(_TAG, "onPause");
        LogUtils.file(FILE_TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        SudLogger.d(_TAG, "onStop");
        LogUtils.file(FILE_TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SudLogger.d(_TAG, "onDestroy");
        LogUtils.file(FILE_TAG, "onDestroy");
    }
}
