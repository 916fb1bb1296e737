/*
 * Runs a Unity game inside a host FrameLayout and passes app-to-game commands through a
 * process-wide bridge singleton and a shared Unity player holder. startGame binds the bridge to
 * this instance, then either creates the Unity view on the UI thread or reuses the existing one. A
 * reused view is attached, and its ready task either runs at once or waits in the bridge until the
 * game object is ready. notifyStateChange records each state in the host, gives it a new context
 * id and sends it as JSON to the Unity object, failing through the listener when the bridge is not
 * ready or not bound. destroyMG and reloadGame tear down in the same order (destroy notice,
 * unbind, restore context, drop focus, pause, detach), and reloadGame then calls startGame again.
 */
package Pelderio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Map;

import org.json.JSONObject;

import p.GameHost;

import tech.renlefen.gip.base.ThreadUtils;
import tech.renlefen.gip.core.GameInfo;
import tech.renlefen.gip.core.ISudFSMMG;
import tech.renlefen.gip.core.ISudListenerNotifyStateChange;
import tech.renlefen.gip.engine.hub.real.unity.activity.SudUnityPlayerActivity;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;
import tech.unity3d.core.IUnityCore;

import z.PlainText;

public final class UnityRealSudFSTAPPImpl extends Sudboolean.UnityEngineBase {

    public static final String TAG = "SudGIP " + UnityRealSudFSTAPPImpl.class.getSimpleName();

    public final Activity activity;
    public final FrameLayout gameLayout;
    public final long gameId;
    public final ISudFSMMG fsmmg;
    /**
     * Once destroyMG sets this, startGame, updateCode and reloadGame return early, and repeated
     * destroyMG calls return true without tearing down again; reloadGame never sets it, so its
     * closing startGame call still runs.
     */
    public boolean destroyed = false;
    /**
     * Cast to GameHost wherever it is used; it holds the app, game and player state maps.
     * destroyMG sets it to null, after which state reads return "" and notifyStateChange skips
     * recording into appStates.
     */
    public p.IGameHost host;

    public UnityRealSudFSTAPPImpl(Activity activity, long gameId, ISudFSMMG fsmmg, FrameLayout gameLayout, GameHost host) {
        this.activity = activity;
        this.gameLayout = gameLayout;
        this.gameId = gameId;
        this.fsmmg = fsmmg;
        this.host = host;
    }

    public Sudboolean.GameViewListener stateCallback;

    /**
     * Passed with gameId and gamePath to loadGameData when the destroy notice is built; this class
     * never reassigns either field.
     */
    public int unityFrameworkType = 4;
    public String gamePath = "";

    @Override
    public final void setStateCallback(Sudboolean.GameViewListener callback) {
        stateCallback = callback;
    }

    @Override
    public final void startGame(GameInfo gameInfo, String mgCommonCustomData) {
        LogUtils.file("UnityRealSudFSTAPPImpl","_startGame");
        SudLogger.d(TAG, "_startGame");
        // A destroyed instance must not rebind the shared bridge or reattach the shared player.
        if (destroyed) return;

        String corePath = null;
        if(gameInfo != null){
            corePath = gameInfo.etCorePath;
        }

        // Used only for logging; loadUnityVersion returns null on any failure. A null gameInfo
        // leaves corePath null, so the jar path becomes "null/unity-dex.jar", loading fails and
        // the log shows null.
        LogUtils.file("UnityRealSudFSTAPPImpl","ut dynamic version:" +loadUnityVersion(corePath));
        SudLogger.d(TAG, "ut dynamic version:" +loadUnityVersion(corePath));

        // Bind the bridge to this game and drop pending callbacks of a previous one
        Sudinterface.SudUnityBridgeMgr bridgeMgr = Sudinterface.SudUnityBridgeMgr.INSTANCE;
        bridgeMgr.sudUnityBridgeListener = this;
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(bridgeMgr);
        // changeListeners maps context ids from notifyStateChange to their listeners, so clearing
        // it means replies meant for a previous game never reach those listeners.
        bridgeMgr.changeListeners.clear();
        bridgeMgr.callbackFlags.clear();
        bridgeMgr.pendingTask = null;

        Sudprotected.UnityPlayerHolder playerMgr = Sudprotected.UnityPlayerHolder.sharedHolder;
        UnityViewCallback viewCreatedCallback = new UnityViewCallback(this, gameInfo, mgCommonCustomData);
        SudLogger.d(Sudprotected.UnityPlayerHolder.TAG, "createUnityView");
        if (playerMgr.unityPlayer == null) {
            // No Unity view yet: create it on the UI thread and get notified once it exists
            SudUnityPlayerActivity.onUnityViewCreatedListener = new Sudprotected.UnityViewCreatedListenerImpl(playerMgr, activity, viewCreatedCallback);
            // The task is stored in the holder so that destroyMG and reloadGame can drop it. The
            // static listener on SudUnityPlayerActivity is given viewCreatedCallback for when the
            // view exists.
            Sudprotected.CreateUnityViewTask createTask = new Sudprotected.CreateUnityViewTask(playerMgr, activity, corePath);
            playerMgr.createTask = createTask;
            activity.runOnUiThread(createTask);
            return;
        }

        // Reuse the existing Unity view
        playerMgr.context = activity.getApplicationContext();
        playerMgr.unityPlayer.setContextByReflect(activity);
        // An Android View can have only one parent, and addView throws IllegalStateException if
        // the view is still attached to another one, so it is detached first.
        if (playerMgr.unityPlayer != null && playerMgr.unityPlayer.getParent() != null) {
            ViewGroup parent = (ViewGroup) playerMgr.unityPlayer.getParent();
            if (parent != null) {
                parent.removeView(playerMgr.unityPlayer);
            }
        }
        Sudprotected.UnityPlayerWrapper createdView = playerMgr.unityPlayer;
        LogUtils.file("UnityRealSudFSTAPPImpl","onCreateUnityView");
        SudLogger.d(TAG, "onCreateUnityView");
        // Checked again so that a destroyed instance neither claims the shared view nor adds it to
        // its layout.
        if (!destroyed) {
            unityView = createdView;
            createdView.setSurfaceCallback(surfaceCallback);
            addUnityView(createdView);
            UnityViewReadyTask readyTask = new UnityViewReadyTask(viewCreatedCallback);
            // If the bridge already reports its game object ready, the ready task runs now.
            // Otherwise it is kept in pendingTask, which a later startGame, destroyMG or
            // reloadGame of the owning instance clears.
            if (bridgeMgr.gameObjectReady) {
                readyTask.run();
                bridgeMgr.pendingTask = null;
                return;
            }
            bridgeMgr.pendingTask = readyTask;
        }
    }

    /**
     * Builds a DexClassLoader over corePath/unity-dex.jar, using corePath as both the
     * optimized-dex and native-library directory, then instantiates the core class through its
     * no-argument constructor. Any Throwable, such as a missing jar, a missing class or a failed
     * cast, makes it return null.
     */
    public static String loadUnityVersion(String corePath) {
        try {
            String clsName = "tech.unity3d.core.UnityCoreImpl";
            String jarFilePath = corePath+ File.separator + "unity-dex.jar";
            // This class's loader is the parent, so IUnityCore resolves to the same interface on
            // both sides and the cast below can succeed.
            DexClassLoader coreDexClassLoader = new DexClassLoader(jarFilePath, corePath, corePath, UnityRealSudFSTAPPImpl.class.getClassLoader());
            // 从dex文件中加载指定类
            Class coreClass = coreDexClassLoader.loadClass(clsName);
            Constructor con = coreClass.getConstructor();
            Object obj = con.newInstance();
            IUnityCore unityCore = (IUnityCore) obj;
            return unityCore.getVersion();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final View getGameView() {
        LogUtils.file("UnityRealSudFSTAPPImpl","Unity runtime");
        SudLogger.d(TAG, "Unity runtime");
        // Returns the container, not the Unity view, so callers get a stable view even before the
        // Unity view is created asynchronously.
        return gameLayout;
    }

    public final void notifyDestroyGame() {
        LogUtils.file("UnityRealSudFSTAPPImpl","notifyDestroyGame");
        SudLogger.d(TAG, "notifyDestroyGame");
        String dataJson = Ralnoza.GameReadyNotifier.loadGameData(gameId, unityFrameworkType, gamePath);

        LogUtils.file("UnityRealSudFSTAPPImpl","notifyDestroyGame kApp2MgStateNotifyDestroyGame");
        SudLogger.d(TAG, "notifyDestroyGame kApp2MgStateNotifyDestroyGame");
        // Sent through notifyStateChange, so if the game object is not ready or the bridge is
        // unbound, DestroyGameListener gets onFailure(-1, ...) and no message is sent.
        notifyStateChange("a2ms-notify-destroy-game", dataJson, new DestroyGameListener());
    }

    @Override
    public final boolean destroyMG() {
        if (destroyed) {
            return true;
        }
        // Set before any teardown step, so a call made during teardown returns at the check above.
        destroyed = true;

        SudLogger.d(TAG, "_destroyMGInternal");
        LogUtils.file("UnityRealSudFSTAPPImpl","_destroyMGInternal");

        if (unityView != null) {
            unityView.surfaceCallback = null;
        }
        // Runs while the bridge is still bound to this instance and the player is still attached,
        // so the notice can reach the game before both are released below.
        notifyDestroyGame();

        Sudprotected.UnityPlayerHolder playerMgr = Sudprotected.UnityPlayerHolder.sharedHolder;
        // Removes the focus listener that addUnityView registered on this layout.
        gameLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(playerMgr);

        Sudinterface.SudUnityBridgeMgr bridgeMgr = Sudinterface.SudUnityBridgeMgr.INSTANCE;
        // Unbinds only if this instance still owns the bridge; if a newer game's startGame has
        // rebound it, clearing would drop that game's listeners and pending task.
        if (bridgeMgr.sudUnityBridgeListener == this) {
            bridgeMgr.sudUnityBridgeListener = null;
            bridgeMgr.changeListeners.clear();
            bridgeMgr.callbackFlags.clear();
            bridgeMgr.pendingTask = null;
        }

        // Detach the Unity view and give it back its original context
        playerMgr.createTask = null;
        if (playerMgr.unityPlayer != null) {
            playerMgr.unityPlayer.setContextByReflect(playerMgr.context);
            playerMgr.context = null;
        }
        // Focus is dropped and then the player is paused, the reverse of addUnityView, which
        // resumes the player and then reports focus gained.
        if (playerMgr.unityPlayer != null) {
            playerMgr.unityPlayer.windowFocusChanged(false);
        }
        if (playerMgr.unityPlayer != null) {
            playerMgr.unityPlayer.pause();
        }
        if (playerMgr.unityPlayer != null && playerMgr.unityPlayer.getParent() != null) {
            ViewGroup parent = (ViewGroup) playerMgr.unityPlayer.getParent();
            if (parent != null) {
                parent.removeView(playerMgr.unityPlayer);
            }
        }

        if (host != null) {
            // The host's fsmmg reference may yield null, in which case no onGameDestroyed callback
            // is made.
            ISudFSMMG mg = ((GameHost) host).fsmmg.get();
            if (mg != null) {
                SudLogger.i(TAG, "onGameDestroyed");
                mg.onGameDestroyed();
            }
            host = null;
        }

        return true;
    }

    @Override
    public final void updateCode(String engineVersion, final ISudListenerNotifyStateChange listener) {
        // Even after destroy, the engine version is neither stored nor sent.
        if (destroyed) return;
        if (host != null) {
            ((GameHost) host).code = engineVersion;
        }

        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret_code", 0);
            jsonObject.put("ret_msg", "success");
            jsonObject.put("code", engineVersion);
            json = jsonObject.toString();
        } catch (Exception e) {
            SudLogger.e(TAG, e.toString());
            // If building the JSON fails, an empty string is still sent as the data.
            json = "";
        }

        notifyStateChange("a2ms-update-code", json, listener);
    }

    @Override
    public final String getGameState(String state) {
        if (host != null) {
            String dataJson = ((GameHost) host).gameStates.get(state);
            // A state never recorded reads as "{}", while a missing host gives "". For example,
            // getGameState("x") with a host but no "x" entry returns "{}".
            return dataJson == null ? "{}" : dataJson;
        }
        return "";
    }

    @Override
    public final String getPlayerState(String userId, String state) {
        if (host != null) {
            // Player states are nested as user id to state name to JSON, and a missing user or a
            // missing state both give "{}".
            Map<String, String> playerMap = ((GameHost) host).playerStates.get(userId);
            if (playerMap == null) return "{}";
            String dataJson = playerMap.get(state);
            return dataJson == null ? "{}" : dataJson;
        }
        return "";
    }

    @Override
    public final void notifyStateChange(String state, String dataJson, ISudListenerNotifyStateChange listener) {
        // Recorded before the readiness checks, so the state stays in appStates even when the send
        // below fails.
        if (host != null) {
            ((GameHost) host).appStates.put(state, dataJson);
        }
        Sudinterface.SudUnityBridgeMgr bridgeMgr = Sudinterface.SudUnityBridgeMgr.INSTANCE;
        String bridgeTag = Sudinterface.SudUnityBridgeMgr.TAG;
        SudLogger.d(bridgeTag, "sendAppCustomCommandEvent");
        // Off the UI thread this only logs an error and carries on.
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(bridgeTag, "sendAppCustomCommandEvent, please call in UI/Main Thread");
        }
        // Readiness is checked before binding. Either failure goes to the listener with code -1
        // when one is given, and is otherwise only logged.
        if (!bridgeMgr.gameObjectReady) {
            LogUtils.file("SudUnityBridgeMgr",
                    "error sendAppCustomCommandEvent _sudMGSDKGameObjectReady state:" + state + "  dataJson:" + dataJson);
            if (listener != null) {
                listener.onFailure(-1, PlainText.of("SudMGSDK GameObject not ready"));
                return;
            }
            SudLogger.d(bridgeTag, "SudMGSDK GameObject not ready");
            return;
        }
        if (!bridgeMgr.hasBridgeListener()) {
            LogUtils.file("SudUnityBridgeMgr",
                    "error sendAppCustomCommandEvent checkMG  _sudUnityBridgeListener:" + bridgeMgr.sudUnityBridgeListener
                    + "  state:" + state + "  dataJson:" + dataJson);
            if (listener != null) {
                listener.onFailure(-1, PlainText.of("please call init"));
                return;
            }
            SudLogger.w(bridgeTag, "please call init");
            return;
        }

        // Each command gets a new context id so the game's reply can be matched to its listener
        long ctxId = ++bridgeMgr.ctxIds.value;
        if (listener != null) {
            // Without a listener the command is fire-and-forget, and no entry is stored.
            bridgeMgr.changeListeners.put(ctxId, listener);
        }
        String message = "";
        try {
            JSONObject json = new JSONObject();
            json.put("ctx_id", ctxId);
            json.put("state", state);
            json.put("data_json", dataJson);
            message = json.toString();
        } catch (Exception e) {}

        Sudprotected.UnityPlayerHolder playerMgr = Sudprotected.UnityPlayerHolder.sharedHolder;
        // Without a player nothing is sent, and a stored listener stays in changeListeners until a
        // later startGame or teardown clears the map.
        if (playerMgr.unityPlayer != null) {
            tech.renlefen.gip.asr.base.FileLogHelper.log("unitySendMessage data:", message, "SudUnityPlayerMgr");
            // Calls the OnAppCustomCommandEvent method on the Unity GameObject named "SudMGSDK"
            // with the JSON text.
            UnityPlayer.UnitySendMessage("SudMGSDK", "OnAppCustomCommandEvent", message);
        }
    }

    @Override
    public final void startMG() {
        LogUtils.file("UnityRealSudFSTAPPImpl","startMG");
        SudLogger.d(TAG, "startMG");
        UnityPlayer player = Sudprotected.UnityPlayerHolder.sharedHolder.unityPlayer;
        if (player != null) {
            // startMG only resumes the player; unlike playMG, it sends no resume notice to the
            // game.
            player.resume();
        }
    }

    @Override
    public final void stopMG() {
        LogUtils.file("UnityRealSudFSTAPPImpl","stopMG");
        SudLogger.d(TAG, "stopMG");
    }

    @Override
    public final void playMG() {
        LogUtils.file("UnityRealSudFSTAPPImpl","playMG");
        SudLogger.d(TAG, "playMG");
        UnityPlayer player = Sudprotected.UnityPlayerHolder.sharedHolder.unityPlayer;
        if (player != null) {
            player.resume();
        }
        // The player is resumed before the resume notice is sent.
        notifyStateChange("a2ms-notify-resume-game", "{}", null);
    }

    @Override
    public final void pauseMG() {
        LogUtils.file("UnityRealSudFSTAPPImpl","pauseMG");
        SudLogger.d(TAG, "pauseMG");
        // The pause notice is sent before the player is paused, the reverse of playMG's order.
        notifyStateChange("a2ms-notify-pause-game", "{}", null);
        UnityPlayer player = Sudprotected.UnityPlayerHolder.sharedHolder.unityPlayer;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public final void reloadMG() {
    }

    @Override
    public final void pushAudio(ByteBuffer byteBuffer, int audioFrameType) {
    }

    public Sudprotected.UnityPlayerWrapper unityView;

    public final void addUnityView(Sudprotected.UnityPlayerWrapper unityView) {
        this.currentView = unityView;
        // The view starts one screen width to the right, off-screen, until resetTranslationX moves
        // it back to 0. Index 0 places it beneath any other children of gameLayout.
        unityView.setTranslationX(Suddouble.ScreenUtils.getScreenWidth());
        gameLayout.addView(unityView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Sudprotected.UnityPlayerHolder playerMgr = Sudprotected.UnityPlayerHolder.sharedHolder;
        // Removing before adding keeps the shared holder from being registered twice when the same
        // layout is reused.
        gameLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(playerMgr);
        gameLayout.getViewTreeObserver().addOnWindowFocusChangeListener(playerMgr);
        unityView.requestFocus();
        if (playerMgr.unityPlayer != null) {
            playerMgr.unityPlayer.resume();
        }
        if (playerMgr.unityPlayer != null) {
            playerMgr.unityPlayer.windowFocusChanged(true);
        }
    }

    /**
     * One callback per instance; startGame gives it to the reused view, and teardown clears the
     * view's reference to it.
     */
    public final UnityViewSurfaceCallback surfaceCallback = new UnityViewSurfaceCallback(this);

    public View currentView;

    public final void resetTranslationX() {
        // currentView stays null until addUnityView has run, so calling this earlier does nothing.
        if (currentView != null) {
            currentView.setTranslationX(0);
        }
    }

    @Override
    public final void reloadGame(GameInfo gameInfo, String mgCommonCustomData) {
        // Unlike destroyMG, this tears down without setting destroyed or clearing host, so the
        // same instance can start again.
        if (destroyed) return;
        LogUtils.file("UnityRealSudFSTAPPImpl","exeCommonGameReload");
        if (unityView != null) {
            unityView.surfaceCallback = null;
        }
        notifyDestroyGame();

        Sudprotected.UnityPlayerHolder playerMgr = Sudprotected.UnityPlayerHolder.sharedHolder;
        gameLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(playerMgr);

        Sudinterface.SudUnityBridgeMgr bridgeMgr = Sudinterface.SudUnityBridgeMgr.INSTANCE;
        if (bridgeMgr.sudUnityBridgeListener == this) {
            bridgeMgr.sudUnityBridgeListener = null;
            bridgeMgr.changeListeners.clear();
            bridgeMgr.callbackFlags.clear();
            bridgeMgr.pendingTask = null;
        }

        // Detach the Unity view and give it back its original context
        playerMgr.createTask = null;
        if (playerMgr.unityPlayer != null) {
            playerMgr.unityPlayer.setContextByReflect(playerMgr.context);
            playerMgr.context = null;
        }
        if (playerMgr.unityPlayer != null) {
            playerMgr.unityPlayer.windowFocusChanged(false);
        }
        if (playerMgr.unityPlayer != null) {
            playerMgr.unityPlayer.pause();
        }
        if (playerMgr.unityPlayer != null && playerMgr.unityPlayer.getParent() != null) {
            ViewGroup parent = (ViewGroup) playerMgr.unityPlayer.getParent();
            if (parent != null) {
                parent.removeView(playerMgr.unityPlayer);
            }
        }

        // The holder's player is detached but kept, so when it exists startGame takes the reuse
        // branch and attaches it to gameLayout again.
        this.startGame(gameInfo, mgCommonCustomData);
    }

}
