/*
 * A Runnable that opens the player activity with corePath as its library path, so the player is
 * built from that folder's native libraries.
 */
package Sudprotected;

import android.app.Activity;
import android.content.Intent;

import tech.renlefen.gip.engine.hub.real.unity.activity.SudUnityPlayerActivity;

/**
 * Starts SudUnityPlayerActivity to create the player from the core's folder, unless destroyMG has
 * dropped this task meanwhile.
 */
public final class CreateUnityViewTask implements Runnable {
    public final UnityPlayerHolder holder;
    public final Activity activity;
    public final String corePath;

    public CreateUnityViewTask(UnityPlayerHolder holder, Activity activity, String corePath) {
        this.holder = holder;
        this.activity = activity;
        this.corePath = corePath;
    }

    @Override
    public void run() {
        // destroyMG clears holder.createTask, so a task that runs after that returns without
        // starting the activity.
        if (holder.createTask == null) {
            return;
        }
        Intent intent = new Intent(activity, SudUnityPlayerActivity.class);
        intent.putExtra(SudUnityPlayerActivity.LIBRARY_PATH, corePath);
        activity.startActivity(intent);
    }
}
