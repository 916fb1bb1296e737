/*
 * Stand-in for the Unity engine's player, which this repository does not ship: a plain FrameLayout
 * holding the members the library calls, and the private fields and methods it reaches by
 * reflection. It runs no game; each call it receives is written to android.util.Log under the tag
 * "UnityPlayer". Compiled against, never packed into the library's jar.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.util.Log;
import android.view.InputEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    public static Activity currentActivity;
    private Context mContext;
    private Activity mActivity;
    private SurfaceView mGlView;
    private HFPStatus m_HFPStatus;
    private Camera2Wrapper m_Camera2Wrapper;
    private AudioVolumeHandler m_AudioVolumeHandler;
    private OrientationLockListener m_OrientationLockListener;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        mContext = context;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            currentActivity = mActivity;
        }
        mGlView = new SurfaceView(context);
        addView(mGlView);
        m_HFPStatus = new HFPStatus(context);
        m_Camera2Wrapper = new Camera2Wrapper(context);
        m_AudioVolumeHandler = new AudioVolumeHandler(context);
        m_OrientationLockListener = new OrientationLockListener(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent " + event);
        return event != null;
    }

    public void kill() {
        Log.i(TAG, "kill");
        Process.killProcess(Process.myPid());
    }

    public void destroy() {
        kill();
    }

    private void sendSurfaceChangedEvent() {
        Log.i(TAG, "sendSurfaceChangedEvent");
    }

    private boolean updateDisplayInternal(int display, Surface surface) {
        Log.i(TAG, "updateDisplayInternal " + display + " " + surface);
        return true;
    }
}
