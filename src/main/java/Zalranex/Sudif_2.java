package Zalranex;

import android.view.KeyEvent;
import android.view.MotionEvent;

import tech.renlefen.logger.LogUtils;

/**
 * Sends the game view's touch and key events through the service, which injects them into the
 * player; false while unbound or when the call fails.
 */
public final class Sudif_2 {
    public final UnityBridgeMgr bridge;

    public Sudif_2(UnityBridgeMgr bridge) {
        this.bridge = bridge;
    }

    public boolean Suddo(MotionEvent event) {
        try {
            return bridge.unityBinder != null && bridge.unityBinder.dispatchTouchEvent(event);
        } catch (Exception e) {
            Sudwhile.Suddo_2.Suddo(e, new StringBuilder("dispatchTouchEvent error:"), "UnityBridgeMgr");
            return false;
        }
    }

    public boolean Suddo(KeyEvent event) {
        try {
            return bridge.unityBinder != null && bridge.unityBinder.dispatchKeyEvent(event);
        } catch (Exception e) {
            Sudwhile.Suddo_2.Suddo(e, new StringBuilder("dispatchKeyEvent error:"), "UnityBridgeMgr");
            return false;
        }
    }
}
