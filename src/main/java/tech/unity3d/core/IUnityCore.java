/*
 * Implemented by tech.unity3d.core.UnityCoreImpl in the Unity core's unity-dex.jar, which the host
 * supplies.
 */
package tech.unity3d.core;

public interface IUnityCore {
    String getVersion();
}
