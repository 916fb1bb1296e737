/*
 * Unity player view that passes key, touch and generic motion events straight to injectEvent and
 * draws over a transparent background. It ignores kill() unless canKill is set, and forceDestroy
 * sets that flag before calling destroy(). The two reflect methods rewrite the Context and
 * Activity held by UnityPlayer and its helper objects, so the player can be pointed at another
 * context after it was built.
 */
package Zalvovex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.AudioVolumeHandler;
import com.unity3d.player.Camera2Wrapper;
import com.unity3d.player.HFPStatus;
import com.unity3d.player.OrientationLockListener;
import com.unity3d.player.UnityPlayer;

import tech.renlefen.base.utils.ReflectUtils;
import tech.renlefen.gip.engine.hub.real.unitymp.service.SudUnityMPPlayerActivity;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;

/**
 * Unity播放器
 */
public final class UnityMPPlayer extends UnityPlayer {
    public static final String TAG = "SudGIP " + UnityMPPlayer.class.getSimpleName();
    /**
     * Gate for kill(); false by default and set to true by forceDestroy.
     */
    public boolean canKill;

    public UnityMPPlayer(SudUnityMPPlayerActivity activity, SudUnityMPPlayerActivity lifecycleEvents) {
        super(activity, lifecycleEvents);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public final void kill() {
        LogUtils.file("SudMPUnityPlayer", "SudMPUnityPlayer can kill:" + canKill);
        SudLogger.d(TAG, "SudMPUnityPlayer can kill:" + canKill);
        // With canKill false the call is logged and dropped, so the player survives any kill() it
        // receives.
        if (canKill) {
            super.kill();
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // 按键事件直接交给Unity处理
        return injectEvent(keyEvent);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // 按键事件直接交给Unity处理
        return injectEvent(keyEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return injectEvent(motionEvent);
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return injectEvent(motionEvent);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * 通过反射设置Context
     */
    public void setContextByReflect(Context context) {
        setContextByReflect(this, context);
    }

    /**
     * Points the player, and each of its helpers that exists, at the given context.
     */
    public static void setContextByReflect(UnityPlayer player, Context context) {
        // The context is written to the field as declared on both UnityPlayer and View, so reads
        // through either declaration see it.
        ReflectUtils.setField(UnityPlayer.class, player, "mContext", context);
        ReflectUtils.setField(View.class, player, "mContext", context);

        Object mHFPStatus = ReflectUtils.getField(UnityPlayer.class, player, "m_HFPStatus");
        // Each helper is patched only if it already exists; a helper that has not been created yet
        // is skipped.
        if (mHFPStatus != null) {
            ReflectUtils.setField(HFPStatus.class, mHFPStatus, "a", context);
        }
        Object mCamera2Wrapper = ReflectUtils.getField(UnityPlayer.class, player, "m_Camera2Wrapper");
        if (mCamera2Wrapper != null) {
            ReflectUtils.setField(Camera2Wrapper.class, mCamera2Wrapper, "a", context);
        }
        Object mGlView = ReflectUtils.getField(UnityPlayer.class, player, "mGlView");
        if (mGlView != null) {
            ReflectUtils.setField(View.class, mGlView, "mContext", context);
        }
        Object mAudioVolumeHandler = ReflectUtils.getField(UnityPlayer.class, player, "m_AudioVolumeHandler");
        if (mAudioVolumeHandler != null) {
            // This helper is two levels deep. The inner object is fetched first, and its field a
            // is set through its runtime class because its declared type is not named here.
            Object a = ReflectUtils.getField(AudioVolumeHandler.class, mAudioVolumeHandler, "a");
            if (a != null) {
                ReflectUtils.setField(a.getClass(), a, "a", context);
            }
        }
        Object mOrientationLockListener = ReflectUtils.getField(UnityPlayer.class, player, "m_OrientationLockListener");
        if (mOrientationLockListener != null) {
            ReflectUtils.setField(OrientationLockListener.class, mOrientationLockListener, "b", context);
        }
    }

    /**
     * 通过反射设置Activity
     */
    public void setActivityByReflect(Activity activity) {
        // Only mActivity on UnityPlayer is replaced; the View context is left to
        // setContextByReflect.
        ReflectUtils.setField(UnityPlayer.class, this, "mActivity", activity);
    }

    public final void forceDestroy() {
        SudLogger.d(TAG, "forceDestroy");
        LogUtils.file("SudMPUnityPlayer", "forceDestroy");
        // Set before destroy() so that a kill() reached from it is not suppressed.
        canKill = true;
        destroy();
    }

}
