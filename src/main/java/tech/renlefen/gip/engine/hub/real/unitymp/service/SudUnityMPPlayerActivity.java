/*
 * Creates a UnityMPPlayer in a short-lived activity, detaches it from the activity, reports it to
 * the registered UnityPlayerListener and then closes. The player is kept in a static field, so it
 * survives finish, and every later launch skips creation and only repeats the detach and the
 * notification. SudUnityService registers the listener through setOnUnityMPPlayerActivityListener
 * before starting this activity, and reads isCreated to decide whether to launch it again. When
 * the activity is destroyed, the listener is sent onActivityDestroy.
 */
package tech.renlefen.gip.engine.hub.real.unitymp.service;

import F.SoLoader;

import Zalvovex.UnityMPPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceView;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

/**
 * Unity Activity
 * 创建 UnityMPPlayer 后通知监听方并关闭自身
 */
public class SudUnityMPPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    public static final String LIBRARY_PATH = "SudUnityPlayer-LIBRARYPATH";
    private static final String _TAG = "SudGIP " + SudUnityMPPlayerActivity.class.getSimpleName();
    private static final String FILE_TAG = SudUnityMPPlayerActivity.class.getSimpleName();
    /**
     * Static so a listener can be registered before any instance exists; onCreate and onDestroy
     * read it later.
     */
    private static UnityPlayerListener onUnityViewCreatedListener;
    private static UnityMPPlayer unityPlayer;
    /**
     * Only ever set to true in this class, on the first onCreate of any instance.
     */
    public static boolean isCreated;

    /**
     * Unlike the single-player activity, this builds the player even when no listener is
     * registered yet.
     */
    private void createUnityPlayer() {

        Intent intent = getIntent();
        String library_path = intent.getStringExtra(LIBRARY_PATH);

        LogUtils.file(FILE_TAG, "init dynamic so");
        SudLogger.d(_TAG, "init dynamic so");
        SoLoader.load(getClassLoader(), new File(library_path));

        // 临时更换nativeLibraryDir路径
        ApplicationInfo info = getApplicationInfo();
        String nativeLibraryDir = info.nativeLibraryDir;
        // The in-place nativeLibraryDir change covers only the UnityMPPlayer constructor below and
        // is undone right after it.
        info.nativeLibraryDir = library_path;

        // This activity is both the context and the IUnityPlayerLifecycleEvents receiver, so
        // unload and quit events reach the logging overrides below.
        try {
            unityPlayer = new UnityMPPlayer(this, this);
        } finally {
            // 还原nativeLibraryDir
            info.nativeLibraryDir = nativeLibraryDir;
        }

        // Unity 默认创建 id unitySurfaceView 的名称是固定的
        int unitySurfaceViewId = getResources().getIdentifier("unitySurfaceView", "id", getPackageName());
        SurfaceView view = unityPlayer.findViewById(unitySurfaceViewId);
        if (view != null) {
            // Sets the format of this surface. This method is provided as a convenience; some parameters that
            // you set with SurfaceHolder.setFormat may be ignored.
            view.getHolder().setFormat(PixelFormat.OPAQUE);
            // the surface view never places its surface on top of its window
            view.setZOrderOnTop(false);
        }
    }

    /**
     * If a player already exists, onUnityViewCreated is delivered at once, so a listener
     * registered after creation still receives it. Passing null only clears the registration.
     */
    public static void setOnUnityMPPlayerActivityListener(UnityPlayerListener listener) {
        SudLogger.d(_TAG, "setOnUnityMPPlayerActivityListener");
        LogUtils.file(FILE_TAG, "setOnUnityMPPlayerActivityListener");
        onUnityViewCreatedListener = listener;
        if (unityPlayer != null && listener != null) {
            ((UnityViewListener) listener).onUnityViewCreated(unityPlayer);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        SudLogger.d(_TAG, "onCreate");
        LogUtils.file(FILE_TAG, "onCreate");
        if (unityPlayer == null) {
            try {
                createUnityPlayer();
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtils.file(FILE_TAG, "发生了错误：" + LogUtils.getErrorInfo(e));
                SudLogger.e(_TAG, "发生了错误：" + e.getMessage());
            }
        }
        if (unityPlayer != null) {
            // 改用 ApplicationContext，并将 mActivity 与 currentActivity 置为 null，不再持有当前 Activity
            unityPlayer.setContextByReflect(getApplicationContext());
            // From here the player holds the application context and no activity, which lets this
            // activity finish while the static player keeps running.
            unityPlayer.setActivityByReflect(null);
            UnityPlayer.currentActivity = null;
        }

        // The notification comes after the detach, so the listener receives a player no longer
        // tied to this activity.
        if (unityPlayer != null && onUnityViewCreatedListener != null) {
            ((UnityViewListener) onUnityViewCreatedListener).onUnityViewCreated(unityPlayer);
        }
        // Reached on every path, including a failed creation, so the activity never stays open.
        finish();
    }

    @Override
    public void onStart() {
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
    public void onUnityPlayerUnloaded() {
        SudLogger.d(_TAG, "onUnityPlayerUnloaded");
        LogUtils.file(FILE_TAG, "onUnityPlayerUnloaded");
    }

    @Override
    public void onUnityPlayerQuitted() {
        SudLogger.d(_TAG, "onUnityPlayerQuitted");
        LogUtils.file(FILE_TAG, "onUnityPlayerQuitted");
    }

    @Override
    public void finish() {
        SudLogger.d(_TAG, "finish");
        LogUtils.file(FILE_TAG, "finish");
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SudLogger.d(_TAG, "onDestroy");
        LogUtils.file(FILE_TAG, "onDestroy");
        // The listener hears onActivityDestroy whenever this activity is destroyed, although
        // the static player itself is not released here.
        if (onUnityViewCreatedListener != null) {
            ((UnityViewListener) onUnityViewCreatedListener).onActivityDestroy();
        }
    }

}
