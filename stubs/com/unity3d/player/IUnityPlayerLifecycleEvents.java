/*
 * Stand-in for the Unity engine's player lifecycle callbacks (see UnityPlayer in this folder).
 */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
