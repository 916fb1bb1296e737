package Sudsynchronized;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * The multi-process game's view in the app: its surface is drawn by the player in the service's
 * process, and its touch and key events go to the listener set.
 */
public final class Sudif_2 extends SurfaceView {
    private Zalranex.Sudif_2 listener;

    public Sudif_2(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnSudUnitySurfaceListener(Zalranex.Sudif_2 listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return listener != null ? listener.Suddo(event) : super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return listener != null ? listener.Suddo(event) : super.dispatchKeyEvent(event);
    }
}
