/*
 * Connects the MG lifecycle calls to a Unity game held by gameController, passing start, reload,
 * pause, resume, state pushes and teardown on to it and to the Unity service in
 * gameController.unityBinder. Starting records the framework type and game path; a GameReadyNotifier
 * then sends the load-game notification. It does so at once when gameController.gameObjectReady is already
 * true, and it is also stored in gameController.readyListener. Every state sent through notifyStateChange
 * is also stored in the host's appStates map, and getGameState and getPlayerState read the host's
 * gameStates and playerStates maps. The destroyed flag is set once by destroyMG, after which start, reload
 * and updateCode return without effect.
 */
package Ralnoza;

import Suddouble.AppDisplayMonitorHolder;

import Zalranex.UnityBridgeMgr;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Map;

import org.json.JSONObject;

import p.GameHost;

import tech.renlefen.gip.core.GameInfo;
import tech.renlefen.gip.core.ISudFSMMG;
import tech.renlefen.gip.core.ISudListenerNotifyStateChange;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;
import tech.unity3d.core.IUnityCore;

/**
 * Unity 游戏的 MG 实现，将调用转交给 {@link UnityBridgeMgr}；
 * <br>MG 销毁后拦截启动、重载和更新代码等调用。
 */
public final class SudGameWrapper extends Sudboolean.UnityEngineBase {
    public static final String TAG = "SudGIP " + SudGameWrapper.class.getSimpleName();
    static final String FILE_TAG = "UnityMPRealSudFSTAPPImpl";
    public final ISudFSMMG fsm;
    public final FrameLayout gameLayout;
    public final long mgId;

    /**
     * MG是否已经被销毁
     */
    public boolean destroyed = false;
    public final UnityBridgeMgr gameController;
    /**
     * Defaults to 4 until the start call copies gameInfo.unityFrameworkType; it is sent in the
     * load-game JSON.
     */
    public int unityFrameworkType = 4;
    /**
     * Holds mgCommonCustomData from the latest start and is sent as gamePath in the load-game
     * JSON; it is empty before any start.
     */
    public String gamePath = "";
    /**
     * destroyMG clears this, after which every host lookup takes its null branch, e.g.
     * getGameState returns an empty string.
     */
    public p.IGameHost host;

    /**
     * The host is kept under its p.IGameHost type and cast back to GameHost wherever its fields
     * are used.
     */
    public SudGameWrapper(Activity activity, long mgId, ISudFSMMG fsm, FrameLayout gameLayout, GameHost host) {
        this.gameLayout = gameLayout;
        this.mgId = mgId;
        this.fsm = fsm;
        this.host = host;
        gameController = new UnityBridgeMgr(activity, gameLayout, this);
    }

    /**
     * Start does nothing after destroyMG. The notifier is stored in gameController.readyListener before
     * gameController.createUnitySurfaceView(gameInfo) is called.
     */
    @Override
    public void startGame(GameInfo gameInfo, String mgCommonCustomData) {
        SudLogger.d(TAG, "_startGame");
        LogUtils.file(FILE_TAG, "_startGame");
        if (destroyed) {
            SudLogger.d(TAG, "_startGame intecept _isCalledDestroyMG");
            LogUtils.file(FILE_TAG, "_startGame intecept _isCalledDestroyMG");
            return;
        }
        String etPath = gameInfo.etCorePath;
        // The version is read by loading code from etCorePath; if that fails, only a null appears
        // in the log text.
        LogUtils.file(FILE_TAG, "ut dynamic version:" + dynamicUnityVersion(etPath));
        SudLogger.d(TAG, "ut dynamic version:" + dynamicUnityVersion(etPath));
        unityFrameworkType = gameInfo.unityFrameworkType;
        gamePath = mgCommonCustomData;
        GameReadyNotifier readyNotifier = new GameReadyNotifier(this);
        // 游戏对象已就绪时立即通知加载游戏
        if (gameController.gameObjectReady) {
            readyNotifier.notifyGameReady();
        }
        gameController.readyListener = readyNotifier;
        gameController.createUnitySurfaceView(gameInfo);
    }

    @Override
    public View getGameView() {
        LogUtils.file(FILE_TAG, "getGameView");
        SudLogger.d(TAG, "getGameView");
        return gameLayout;
    }


    /**
     * Loads unity-dex.jar from the given directory with a DexClassLoader that also uses that
     * directory for optimized output and native libraries. It creates
     * tech.unity3d.core.UnityCoreImpl through its no-argument constructor and returns
     * IUnityCore.getVersion(). Any Throwable, such as a missing jar or class, is printed and null
     * is returned. A null path becomes the text "null" in the jar path.
     */
    public static String dynamicUnityVersion(String path) {
        String version = null;
        try {
            String dexpath = path + File.separator + "unity-dex.jar";
            DexClassLoader dexClassLoader = new DexClassLoader(dexpath, path, path, SudGameWrapper.class.getClassLoader());
            Class<?> classEntry = dexClassLoader.loadClass("tech.unity3d.core.UnityCoreImpl");
            Constructor<?> entryConstruct = classEntry.getConstructor();
            Object objEntry = entryConstruct.newInstance();

            version = ((IUnityCore) objEntry).getVersion();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return version;
    }

    /**
     * The teardown runs once; later calls only return true. changeListeners, callbackFlags and readyListener are cleared
     * only while gameController.sudUnityBridgeListener still refers to this wrapper. isStartGameCalled and isDestroyCalled are set
     * in every case.
     */
    @Override
    public boolean destroyMG() {
        if (!destroyed) {
            // Set before the teardown begins, so repeated calls skip it.
            destroyed = true;
            SudLogger.d(TAG, "_destroyMGInternal");
            LogUtils.file(FILE_TAG, "_destroyMGInternal");
            if (gameController.sudUnityBridgeListener == this) {
                gameController.sudUnityBridgeListener = null;
                gameController.changeListeners.clear();
                gameController.callbackFlags.clear();
                gameController.readyListener = null;
            }
            gameController.isStartGameCalled = false;
            gameController.isDestroyCalled = true;
            Zalvovex.IUnityAidlInterface unityService = gameController.unityBinder;
            if (unityService != null) {
                // A failure of the inner removeListener(unityListener) call does not skip the service's
                // destroyMG or the unbinding that follow it.
                try {
                    try {
                        unityService.removeListener(gameController.unityListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gameController.unityBinder.destroyMG();
                    gameController.activity.unbindService(gameController.serviceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The service is dropped even if the calls above threw, so later play, pause or
                // reload calls skip it.
                gameController.unityBinder = null;
                gameController.isUnityPlayerReady = false;
            }
            AppDisplayMonitorHolder.INSTANCE.listeners.remove(gameController);
            if (host != null) {
                // fsmmg is read through get() and may give null, in which case onGameDestroyed is
                // not sent; host is cleared either way.
                ISudFSMMG localFsmHost = ((GameHost) host).fsmmg.get();
                if (localFsmHost != null) {
                    SudLogger.i(TAG, "onGameDestroyed");
                    localFsmHost.onGameDestroyed();
                }
                host = null;
            }
        }
        return true;
    }

    /**
     * Stores the code in the host's code and sends it as state a2ms-update-code with ret_code 0
     * and ret_msg success. If building the JSON throws, an empty string is sent instead. Nothing
     * happens after destroyMG.
     */
    @Override
    public void updateCode(String code, ISudListenerNotifyStateChange callback) {
        if (destroyed) {
            return;
        }
        String state = "a2ms-update-code";
        if (host != null) {
            ((GameHost) host).code = code;
        }
        String dataJson = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret_code", 0);
            jsonObject.put("ret_msg", "success");
            jsonObject.put("code", code);
            dataJson = jsonObject.toString();
        } catch (Exception e) {
            SudLogger.e(TAG, e.toString());
        }
        notifyStateChange(state, dataJson, callback);
    }

    /**
     * Returns the host's stored value for state, "{}" when none is stored, and an empty string
     * once host has been cleared.
     */
    @Override
    public String getGameState(String state) {
        if (host != null) {
            String s = ((GameHost) host).gameStates.get(state);
            if (s == null) {
                s = "{}";
            }
            return s;
        } else {
            return "";
        }
    }

    /**
     * Looks up the user's map in the host's playerStates, then the state within that map. A missing
     * user or state gives "{}", and no host gives an empty string.
     */
    @Override
    public String getPlayerState(String userId, String state) {
        if (host != null) {
            Map<String, String> map = ((GameHost) host).playerStates.get(userId);
            if (map == null) {
                return "{}";
            }

            String s = map.get(state);
            if (s == null) {
                s = "{}";
            }
            return s;
        } else {
            return "";
        }
    }

    @Override
    public void pushAudio(ByteBuffer buffer, int audioFrameType) {
    }

    /**
     * dataJson is recorded under state in the host's appStates before being passed on, so the map
     * holds the latest value for each state even if forwarding throws. Controller exceptions are
     * printed, not rethrown, and this method never calls the callback itself.
     */
    @Override
    public void notifyStateChange(String state, String dataJson, ISudListenerNotifyStateChange callback) {
        if (host != null) {
            ((GameHost) host).appStates.put(state, dataJson);
        }
        try {
            gameController.sendAppCustomCommandEvent(state, dataJson, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startMG() {
        LogUtils.file(FILE_TAG, "startMG");
        SudLogger.d(TAG, "startMG");
    }

    @Override
    public void reloadMG() {

    }

    @Override
    public void stopMG() {
        LogUtils.file(FILE_TAG, "stopMG");
        SudLogger.d(TAG, "stopMG");
    }

    /**
     * Sets isForeground and isVisible, resumes the service if one is bound, then sends
     * a2ms-notify-resume-game with "{}" and no callback. The notification is sent even when no
     * service exists.
     */
    @Override
    public void playMG() {
        LogUtils.file(FILE_TAG, "playMG");
        SudLogger.d(TAG, "playMG");
        gameController.isForeground = true;
        gameController.isVisible = true;
        Zalvovex.IUnityAidlInterface unityService = gameController.unityBinder;
        if (unityService != null) {
            try {
                unityService.resume();
                gameController.unityBinder.windowFocusChanged(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyStateChange("a2ms-notify-resume-game", "{}", null);
    }

    /**
     * Unlike playMG, the pause notification goes out first, before the flags are cleared and the
     * service is paused. With no service, the method returns right after clearing the flags.
     */
    @Override
    public void pauseMG() {
        LogUtils.file(FILE_TAG, "pauseMG");
        SudLogger.d(TAG, "pauseMG");
        notifyStateChange("a2ms-notify-pause-game", "{}", null);
        gameController.isForeground = false;
        gameController.isVisible = false;
        Zalvovex.IUnityAidlInterface unityService = gameController.unityBinder;
        if (unityService == null) {
            return;
        }
        try {
            unityService.pause();
            gameController.unityBinder.windowFocusChanged(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the callback on the controller; nothing is applied here.
     */
    @Override
    public void setStateCallback(Sudboolean.GameViewListener callback) {
        gameController.gameViewListener = callback;
    }

    /**
     * Reload repeats destroyMG's controller and service teardown but leaves destroyed,
     * gameController.isDestroyCalled, the AppDisplayMonitorHolder registry entry and host untouched. It then starts
     * again through startGame with the new arguments, so a reload after destroyMG does nothing.
     */
    @Override
    public void reloadGame(GameInfo gameInfo, String mgCommonCustomData) {
        if (destroyed) {
            return;
        }
        LogUtils.file(FILE_TAG, "exeCommonGameReload");
        if (gameController.sudUnityBridgeListener == this) {
            gameController.changeListeners.clear();
            gameController.callbackFlags.clear();
            gameController.readyListener = null;
        }
        gameController.isStartGameCalled = false;
        Zalvovex.IUnityAidlInterface unityService = gameController.unityBinder;
        if (unityService != null) {
            try {
                try {
                    unityService.removeListener(gameController.unityListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gameController.unityBinder.destroyMG();
                gameController.activity.unbindService(gameController.serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            gameController.unityBinder = null;
            gameController.isUnityPlayerReady = false;
        }
        startGame(gameInfo, mgCommonCustomData);
    }
}
