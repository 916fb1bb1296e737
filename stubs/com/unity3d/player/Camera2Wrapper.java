/*
 * Stand-in for a Unity engine helper that keeps the player's context in its field a.
 */
package com.unity3d.player;

import android.content.Context;

public class Camera2Wrapper {
    private Context a;

    Camera2Wrapper(Context context) {
        a = context;
    }
}
