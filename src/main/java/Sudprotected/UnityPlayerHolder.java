/*
 * Holder of the single-process engine's one player. It passes the game layout's window focus on
 * to the player and is the player's lifecycle listener.
 */
package Sudprotected;

import android.app.Activity;
import android.content.Context;
import android.view.ViewTreeObserver;

import com.unity3d.player.IUnityPlayerLifecycleEvents;

import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

public final class UnityPlayerHolder implements ViewTreeObserver.OnWindowFocusChangeListener, IUnityPlayerLifecycleEvents {
    public static final String TAG = "SudGIP SudUnityPlayerMgr";
    public static final UnityPlayerHolder sharedHolder = new UnityPlayerHolder();

    public UnityPlayerWrapper unityPlayer;
    /**
     * The application context, given back to the player when its game is destroyed.
     */
    public Context context;
    public Activity activity;
    /**
     * The pending create task; destroyMG clears it.
     */
    public CreateUnityViewTask createTask;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        SudLogger.d(TAG, "onWindowFocusChanged:" + hasFocus);
        if (unityPlayer != null) {
            unityPlayer.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onUnityPlayerUnloaded() {
        LogUtils.file("SudUnityPlayerMgr", "onUnityPlayerUnloaded");
    }

    @Override
    public void onUnityPlayerQuitted() {
        LogUtils.file("SudUnityPlayerMgr", "onUnityPlayerQuitted");
    }
}
