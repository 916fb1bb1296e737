/*
 * Stand-in for a Unity engine helper that keeps the player's context in its field a.
 */
package com.unity3d.player;

import android.content.Context;

public class HFPStatus {
    private Context a;

    HFPStatus(Context context) {
        a = context;
    }
}
