package Sudprotected;

import android.content.Context;

/**
 * What SudUnityPlayerActivity hands the created player to: the holder, the app's context and the
 * game waiting for it.
 */
public final class UnityViewCreatedListenerImpl implements OnUnityViewCreatedListener {
    public final UnityPlayerHolder holder;
    public final Context context;
    public final Pelderio.UnityViewCallback callback;

    public UnityViewCreatedListenerImpl(UnityPlayerHolder holder, Context context, Pelderio.UnityViewCallback callback) {
        this.holder = holder;
        this.context = context;
        this.callback = callback;
    }
}
