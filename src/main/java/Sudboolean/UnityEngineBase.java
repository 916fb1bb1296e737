/*
 * Base of both engines, the single-process and the multi-process one: what the app calls on a game.
 */
package Sudboolean;

import android.view.View;

import java.nio.ByteBuffer;

import tech.renlefen.gip.core.GameInfo;
import tech.renlefen.gip.core.ISudListenerNotifyStateChange;

public abstract class UnityEngineBase {
    /**
     * Takes the listener for the load stats. The single-process engine's surface callback casts it
     * to LoadGameStatsManager.
     */
    public abstract void setStateCallback(GameViewListener callback);

    /**
     * startGame and reloadGame take the GameInfo, whose etCorePath names the folder of the Unity
     * core, and the path of the game itself.
     */
    public abstract void startGame(GameInfo gameInfo, String gamePath);

    public abstract void reloadGame(GameInfo gameInfo, String gamePath);

    public abstract View getGameView();

    public abstract boolean destroyMG();

    public abstract void updateCode(String code, ISudListenerNotifyStateChange listener);

    public abstract String getGameState(String state);

    public abstract String getPlayerState(String userId, String state);

    /**
     * Sends an app state to the game, and the listener hears the outcome, as DestroyGameListener
     * does for a2ms-notify-destroy-game.
     */
    public abstract void notifyStateChange(String state, String dataJson, ISudListenerNotifyStateChange listener);

    public abstract void startMG();

    public abstract void stopMG();

    public abstract void playMG();

    public abstract void pauseMG();

    public abstract void reloadMG();

    public abstract void pushAudio(ByteBuffer buffer, int audioFrameType);
}
