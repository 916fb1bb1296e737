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

public final class Sudtry_2 implements ViewTreeObserver.OnWindowFocusChangeListener, IUnityPlayerLifecycleEvents {
    public static final String Sudint = "SudGIP SudUnityPlayerMgr";
    public static final Sudtry_2 Sudnew = new Sudtry_2();

    public Sudif_2 Suddo;
    /**
     * The application context, given back to the player when its game is destroyed.
     */
    public Context Sudif;
    public Activity activity;
    /**
     * The pending create task; destroyMG clears it.
     */
    public Sudnew_2 Sudfor;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        SudLogger.d(Sudint, "onWindowFocusChanged:" + hasFocus);
        if (Suddo != null) {
            Suddo.windowFocusChanged(hasFocus);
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
