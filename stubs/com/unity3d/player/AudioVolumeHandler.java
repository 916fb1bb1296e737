/*
 * Stand-in for a Unity engine helper whose field a is an object keeping the player's context in
 * its own field a.
 */
package com.unity3d.player;

import android.content.Context;

public class AudioVolumeHandler {
    private final Observer a;

    AudioVolumeHandler(Context context) {
        a = new Observer(context);
    }

    static final class Observer {
        private Context a;

        Observer(Context context) {
            a = context;
        }
    }
}
