package Sudprotected;

import android.app.Activity;
import android.content.Intent;

import tech.renlefen.gip.engine.hub.real.unity.activity.SudUnityPlayerActivity;

/**
 * Starts SudUnityPlayerActivity to create the player from the core's folder, unless destroyMG has
 * dropped this task meanwhile.
 */
public final class Sudnew_2 implements Runnable {
    public final Sudtry_2 holder;
    public final Activity activity;
    public final String corePath;

    public Sudnew_2(Sudtry_2 holder, Activity activity, String corePath) {
        this.holder = holder;
        this.activity = activity;
        this.corePath = corePath;
    }

    @Override
    public void run() {
        if (holder.Sudfor == null) {
            return;
        }
        Intent intent = new Intent(activity, SudUnityPlayerActivity.class);
        intent.putExtra(SudUnityPlayerActivity.LIBRARY_PATH, corePath);
        activity.startActivity(intent);
    }
}
