/*
 * Stand-in for a Unity engine helper that keeps the player's context in its field b.
 */
package com.unity3d.player;

import android.content.Context;

public class OrientationLockListener {
    private Context b;

    OrientationLockListener(Context context) {
        b = context;
    }
}
