package Zalranex;

import android.view.KeyEvent;
import android.view.MotionEvent;

import tech.renlefen.logger.LogUtils;

/**
 * Sends the game view's touch and key events through the service, which injects them into the
 * player; false while unbound or when the call fails.
 */
public final class SudUnitySurfaceListener {
    public final UnityBridgeMgr bridge;

    public SudUnitySurfaceListener(UnityBridgeMgr bridge) {
        this.bridge = bridge;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            return bridge.unityBinder != null && bridge.unityBinder.dispatchTouchEvent(event);
        } catch (Exception e) {
            Sudwhile.ErrorReporter.report(e, new StringBuilder("dispatchTouchEvent error:"), "UnityBridgeMgr");
            return false;
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            return bridge.unityBinder != null && bridge.unityBinder.dispatchKeyEvent(event);
        } catch (Exception e) {
            Sudwhile.ErrorReporter.report(e, new StringBuilder("dispatchKeyEvent error:"), "UnityBridgeMgr");
            return false;
        }
    }
}
