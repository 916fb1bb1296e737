/*
 * The host of one game, created by the app with its ISudFSMMG: keeps the game states and player
 * states that the game reports, the states the app sent and the latest code, and passes each
 * reported state on to the ISudFSMMG.
 */
package p;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tech.renlefen.gip.core.ISudFSMMG;
import tech.renlefen.gip.core.ISudFSMStateHandle;

public final class GameHost implements IGameHost {
    /**
     * The cmd of a game state sent by the game.
     */
    public static final String CMD_GAME_STATE = "game-state";
    /**
     * The cmd of a player state sent by the game; its param is the userId.
     */
    public static final String CMD_PLAYER_STATE = "player-state";

    public final WeakReference<ISudFSMMG> fsmmg;
    /**
     * Game state → dataJson.
     */
    public final Map<String, String> gameStates = new HashMap<>();
    /**
     * userId → (state → dataJson).
     */
    public final Map<String, Map<String, String>> playerStates = new HashMap<>();
    /**
     * State → dataJson, as the app sent them.
     */
    public final Map<String, String> appStates = new HashMap<>();
    public String code;

    public GameHost(ISudFSMMG fsmmg) {
        this.fsmmg = new WeakReference<>(fsmmg);
    }

    public void onGameCustomCommand(String cmd, String param, String state, String dataJson, ISudFSMStateHandle handle) {
        ISudFSMMG fsmmg = this.fsmmg.get();
        if (CMD_GAME_STATE.equals(cmd)) {
            gameStates.put(state, dataJson);
            if (fsmmg != null) {
                fsmmg.onGameStateChange(handle, state, dataJson);
            }
        } else if (CMD_PLAYER_STATE.equals(cmd)) {
            playerStates.computeIfAbsent(param, userId -> new HashMap<>()).put(state, dataJson);
            if (fsmmg != null) {
                fsmmg.onPlayerStateChange(handle, param, state, dataJson);
            }
        }
    }
}
