package Sudprotected;

import android.content.Context;

/**
 * What SudUnityPlayerActivity hands the created player to: the holder, the app's context and the
 * game waiting for it.
 */
public final class Sudfor_2 implements OnUnityViewCreatedListener {
    public final Sudtry_2 holder;
    public final Context context;
    public final Pelderio.Sudfor_2 callback;

    public Sudfor_2(Sudtry_2 holder, Context context, Pelderio.Sudfor_2 callback) {
        this.holder = holder;
        this.context = context;
        this.callback = callback;
    }
}
