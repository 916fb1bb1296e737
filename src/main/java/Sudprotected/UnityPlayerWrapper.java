/*
 * The single-process engine's player view: a UnityPlayer whose context can be replaced, and whose
 * surface events reach the surface callback while one is set.
 */
package Sudprotected;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import tech.renlefen.base.utils.ReflectUtils;

public final class UnityPlayerWrapper extends UnityPlayer implements SurfaceHolder.Callback {
    public Pelderio.UnityViewSurfaceCallback surfaceCallback;

    public UnityPlayerWrapper(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context, lifecycleEvents);
        // mGlView is a private field of UnityPlayer, read by reflection. ReflectUtils gives null
        // when it is missing, and then no surface event is ever forwarded.
        SurfaceView glView = (SurfaceView) ReflectUtils.getField(UnityPlayer.class, this, "mGlView");
        if (glView != null) {
            glView.getHolder().addCallback(this);
        }
    }

    /**
     * Swaps the context the player holds, for example back to the application context when its
     * game is destroyed.
     */
    public void setContextByReflect(Context context) {
        Zalvovex.UnityMPPlayer.setContextByReflect(this, context);
    }

    /**
     * Passing null stops the forwarding, while the player keeps its own surface callbacks, since
     * this one is added beside them.
     */
    public void setSurfaceCallback(Pelderio.UnityViewSurfaceCallback callback) {
        surfaceCallback = callback;
    }

    /**
     * Each override reads the field at the time of the event, so a callback set after the surface
     * exists misses surfaceCreated.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (surfaceCallback != null) {
            surfaceCallback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (surfaceCallback != null) {
            surfaceCallback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceCallback != null) {
            surfaceCallback.surfaceDestroyed(holder);
        }
    }
}
