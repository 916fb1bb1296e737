package tech.renlefen.gip.core;

public class GameInfo {
    /**
     * Folder of the Unity core: its native libraries and unity-dex.jar.
     */
    public String etCorePath;
    public int unityFrameworkType;
}
