package Sudsynchronized;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * The multi-process game's view in the app: its surface is drawn by the player in the service's
 * process, and its touch and key events go to the listener set.
 */
public final class SudUnitySurfaceView extends SurfaceView {
    private Zalranex.SudUnitySurfaceListener listener;

    public SudUnitySurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnSudUnitySurfaceListener(Zalranex.SudUnitySurfaceListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return listener != null ? listener.dispatchTouchEvent(event) : super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return listener != null ? listener.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }
}
