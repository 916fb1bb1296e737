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

import p.Sudthrow_2;

import tech.renlefen.gip.base.ThreadUtils;
import tech.renlefen.gip.core.GameInfo;
import tech.renlefen.gip.core.ISudFSMMG;
import tech.renlefen.gip.core.ISudListenerNotifyStateChange;
import tech.renlefen.gip.engine.hub.real.unity.activity.SudUnityPlayerActivity;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;
import tech.unity3d.core.IUnityCore;

import z.Sudbreak_2;

public final class UnityRealSudFSTAPPImpl extends Sudboolean.Sudint_2 {

    public static final String TAG = "SudGIP " + UnityRealSudFSTAPPImpl.class.getSimpleName();

    public final Activity activity;
    public final FrameLayout gameLayout;
    public final long gameId;
    public final ISudFSMMG fsmmg;
    public boolean destroyed = false;
    public p.Suddo_2 stateHolder;

    public UnityRealSudFSTAPPImpl(Activity activity, long gameId, ISudFSMMG fsmmg, FrameLayout gameLayout, Sudthrow_2 stateHolder) {
        this.activity = activity;
        this.gameLayout = gameLayout;
        this.gameId = gameId;
        this.fsmmg = fsmmg;
        this.stateHolder = stateHolder;
    }

    public Sudboolean.Sudfor_2 stateCallback;

    public int unityFrameworkType = 4;
    public String gamePath = "";

    @Override
    public final void setStateCallback(Sudboolean.Sudfor_2 callback) {
        stateCallback = callback;
    }

    @Override
    public final void startGame(GameInfo gameInfo, String state) {
        LogUtils.file("UnityRealSudFSTAPPImpl","_startGame");
        SudLogger.d(TAG, "_startGame");
        if (destroyed) return;

        String corePath = null;
        if(gameInfo != null){
            corePath = gameInfo.etCorePath;
        }

        LogUtils.file("UnityRealSudFSTAPPImpl","ut dynamic version:" +loadUnityVersion(corePath));
        SudLogger.d(TAG, "ut dynamic version:" +loadUnityVersion(corePath));

        // Bind the bridge to this game and drop pending callbacks of a previous one
        Sudinterface.Sudif_2 bridgeMgr = Sudinterface.Sudif_2.Sudcase;
        bridgeMgr.Suddo = this;
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(bridgeMgr);
        bridgeMgr.Sudfor.clear();
        bridgeMgr.Sudint.clear();
        bridgeMgr.Sudtry = null;

        Sudprotected.Sudtry_2 playerMgr = Sudprotected.Sudtry_2.Sudnew;
        Sudfor_2 viewCreatedCallback = new Sudfor_2(this, gameInfo, state);
        SudLogger.d(Sudprotected.Sudtry_2.Sudint, "createUnityView");
        if (playerMgr.Suddo == null) {
            // No Unity view yet: create it on the UI thread and get notified once it exists
            SudUnityPlayerActivity.onUnityViewCreatedListener = new Sudprotected.Sudfor_2(playerMgr, activity, viewCreatedCallback);
            Sudprotected.Sudnew_2 createTask = new Sudprotected.Sudnew_2(playerMgr, activity, corePath);
            playerMgr.Sudfor = createTask;
            activity.runOnUiThread(createTask);
            return;
        }

        // Reuse the existing Unity view
        playerMgr.Sudif = activity.getApplicationContext();
        playerMgr.Suddo.setContextByReflect(activity);
        if (playerMgr.Suddo != null && playerMgr.Suddo.getParent() != null) {
            ViewGroup parent = (ViewGroup) playerMgr.Suddo.getParent();
            if (parent != null) {
                parent.removeView(playerMgr.Suddo);
            }
        }
        Sudprotected.Sudif_2 createdView = playerMgr.Suddo;
        LogUtils.file("UnityRealSudFSTAPPImpl","onCreateUnityView");
        SudLogger.d(TAG, "onCreateUnityView");
        if (!destroyed) {
            unityView = createdView;
            createdView.setSurfaceCallback(surfaceCallback);
            addUnityView(createdView);
            Sudif_2 readyTask = new Sudif_2(viewCreatedCallback);
            if (bridgeMgr.Sudnew) {
                readyTask.Suddo();
                bridgeMgr.Sudtry = null;
                return;
            }
            bridgeMgr.Sudtry = readyTask;
        }
    }

    public static String loadUnityVersion(String corePath) {
        try {
            String clsName = "tech.unity3d.core.UnityCoreImpl";
            String mJarFilePath = corePath+ File.separator + "unity-dex.jar";
            DexClassLoader mCoreDexClassLoader = null;
            Class CoreCls = null;
            mCoreDexClassLoader = new DexClassLoader(mJarFilePath, corePath, corePath, UnityRealSudFSTAPPImpl.class.getClassLoader());
            // 从dex文件中加载指定类
            CoreCls = mCoreDexClassLoader.loadClass(clsName);
            Constructor con = CoreCls.getConstructor();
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
        return gameLayout;
    }

    public final void notifyDestroyGame() {
        LogUtils.file("UnityRealSudFSTAPPImpl","notifyDestroyGame");
        SudLogger.d(TAG, "notifyDestroyGame");
        String dataJson = null;
        try {
            JSONObject json = new JSONObject();
            json.put("mgId", gameId);
            json.put("unityFrameworkType", unityFrameworkType);
            json.put("gamePath", gamePath);
            dataJson = json.toString();
        } catch (Exception e) {
            SudLogger.e(TAG, e.toString());
            dataJson = "";
        }

        LogUtils.file("UnityRealSudFSTAPPImpl","notifyDestroyGame kApp2MgStateNotifyDestroyGame");
        SudLogger.d(TAG, "notifyDestroyGame kApp2MgStateNotifyDestroyGame");
        notifyStateChange("a2ms-notify-destroy-game", dataJson, new Sudint_2());
    }

    @Override
    public final boolean destroyMG() {
        if (destroyed) {
            return true;
        }
        destroyed = true;

        SudLogger.d(TAG, "_destroyMGInternal");
        LogUtils.file("UnityRealSudFSTAPPImpl","_destroyMGInternal");

        if (unityView != null) {
            unityView.Sudif = null;
        }
        notifyDestroyGame();

        Sudprotected.Sudtry_2 playerMgr = Sudprotected.Sudtry_2.Sudnew;
        gameLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(playerMgr);

        Sudinterface.Sudif_2 bridgeMgr = Sudinterface.Sudif_2.Sudcase;
        if (bridgeMgr.Suddo == this) {
            bridgeMgr.Suddo = null;
            bridgeMgr.Sudfor.clear();
            bridgeMgr.Sudint.clear();
            bridgeMgr.Sudtry = null;
        }

        // Detach the Unity view and give it back its original context
        playerMgr.Sudfor = null;
        if (playerMgr.Suddo != null) {
            playerMgr.Suddo.setContextByReflect(playerMgr.Sudif);
            playerMgr.Sudif = null;
        }
        if (playerMgr.Suddo != null) {
            playerMgr.Suddo.windowFocusChanged(false);
        }
        if (playerMgr.Suddo != null) {
            playerMgr.Suddo.pause();
        }
        if (playerMgr.Suddo != null && playerMgr.Suddo.getParent() != null) {
            ViewGroup parent = (ViewGroup) playerMgr.Suddo.getParent();
            if (parent != null) {
                parent.removeView(playerMgr.Suddo);
            }
        }

        if (stateHolder != null) {
            ISudFSMMG mg = (ISudFSMMG) ((Sudthrow_2) stateHolder).Sudfor.get();
            if (mg != null) {
                SudLogger.i(TAG, "onGameDestroyed");
                mg.onGameDestroyed();
            }
            stateHolder = null;
        }

        return true;
    }

    @Override
    public final void updateCode(String engineVersion, final ISudListenerNotifyStateChange listener) {
        if (destroyed) return;
        if (stateHolder != null) {
            ((Sudthrow_2) stateHolder).Sudtry = engineVersion;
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
            json = "";
        }

        notifyStateChange("a2ms-update-code", json, listener);
    }

    @Override
    public final String getGameState(String state) {
        if (stateHolder != null) {
            String dataJson = (String) ((Sudthrow_2) stateHolder).Sudelse.get(state);
            return dataJson == null ? "{}" : dataJson;
        }
        return "";
    }

    @Override
    public final String getPlayerState(String userId, String state) {
        if (stateHolder != null) {
            Map playerMap = (Map) ((Sudthrow_2) stateHolder).Sudgoto.get(userId);
            if (playerMap == null) return "{}";
            String dataJson = (String) playerMap.get(state);
            return dataJson == null ? "{}" : dataJson;
        }
        return "";
    }

    @Override
    public final void notifyStateChange(String state, String dataJson, ISudListenerNotifyStateChange listener) {
        if (stateHolder != null) {
            ((Sudthrow_2) stateHolder).Sudlong.put(state, dataJson);
        }
        Sudinterface.Sudif_2 bridgeMgr = Sudinterface.Sudif_2.Sudcase;
        String bridgeTag = Sudinterface.Sudif_2.Sudbyte;
        SudLogger.d(bridgeTag, "sendAppCustomCommandEvent");
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(bridgeTag, "sendAppCustomCommandEvent, please call in UI/Main Thread");
        }
        if (!bridgeMgr.Sudnew) {
            LogUtils.file("SudUnityBridgeMgr",
                    "error sendAppCustomCommandEvent _sudMGSDKGameObjectReady state:" + state + "  dataJson:" + dataJson);
            if (listener != null) {
                listener.onFailure(-1, Sudbreak_2.Suddo("SudMGSDK GameObject not ready"));
                return;
            }
            SudLogger.d(bridgeTag, "SudMGSDK GameObject not ready");
            return;
        }
        if (!bridgeMgr.Suddo()) {
            LogUtils.file("SudUnityBridgeMgr",
                    "error sendAppCustomCommandEvent checkMG  _sudUnityBridgeListener:" + bridgeMgr.Suddo
                    + "  state:" + state + "  dataJson:" + dataJson);
            if (listener != null) {
                listener.onFailure(-1, Sudbreak_2.Suddo("please call init"));
                return;
            }
            SudLogger.w(bridgeTag, "please call init");
            return;
        }

        // Each command gets a new context id so the game's reply can be matched to its listener
        Suddouble.Sudnew_2 ctxCounter = bridgeMgr.Sudif;
        long ctxId = ctxCounter.Suddo + 1L;
        ctxCounter.Suddo = ctxId;
        if (listener != null) {
            bridgeMgr.Sudfor.put(ctxId, listener);
        }
        String message = "";
        try {
            JSONObject json = new JSONObject();
            json.put("ctx_id", ctxId);
            json.put("state", state);
            json.put("data_json", dataJson);
            message = json.toString();
        } catch (Exception e) {}

        Sudprotected.Sudtry_2 playerMgr = Sudprotected.Sudtry_2.Sudnew;
        if (playerMgr.Suddo != null) {
            tech.renlefen.gip.asr.base.Suddo_2.Suddo("unitySendMessage data:", message, "SudUnityPlayerMgr");
            UnityPlayer.UnitySendMessage("SudMGSDK", "OnAppCustomCommandEvent", message);
        }
    }

    @Override
    public final void startMG() {
        LogUtils.file("UnityRealSudFSTAPPImpl","startMG");
        SudLogger.d(TAG, "startMG");
        UnityPlayer player = Sudprotected.Sudtry_2.Sudnew.Suddo;
        if (player != null) {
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
        UnityPlayer player = Sudprotected.Sudtry_2.Sudnew.Suddo;
        if (player != null) {
            player.resume();
        }
        notifyStateChange("a2ms-notify-resume-game", "{}", null);
    }

    @Override
    public final void pauseMG() {
        LogUtils.file("UnityRealSudFSTAPPImpl","pauseMG");
        SudLogger.d(TAG, "pauseMG");
        notifyStateChange("a2ms-notify-pause-game", "{}", null);
        UnityPlayer player = Sudprotected.Sudtry_2.Sudnew.Suddo;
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

    public Sudprotected.Sudif_2 unityView;

    public final void addUnityView(Sudprotected.Sudif_2 unityView) {
        this.currentView = unityView;
        unityView.setTranslationX(Suddouble.Sudif_2.Suddo());
        gameLayout.addView(unityView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Sudprotected.Sudtry_2 playerMgr = Sudprotected.Sudtry_2.Sudnew;
        gameLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(playerMgr);
        gameLayout.getViewTreeObserver().addOnWindowFocusChangeListener(playerMgr);
        unityView.requestFocus();
        if (playerMgr.Suddo != null) {
            playerMgr.Suddo.resume();
        }
        if (playerMgr.Suddo != null) {
            playerMgr.Suddo.windowFocusChanged(true);
        }
    }

    public final Sudnew_2 surfaceCallback = new Sudnew_2(this);

    public View currentView;

    public final void resetTranslationX() {
        if (currentView != null) {
            currentView.setTranslationX(0);
        }
    }

    @Override
    public final void reloadGame(GameInfo gameInfo, String state) {
        if (destroyed) return;
        LogUtils.file("UnityRealSudFSTAPPImpl","exeCommonGameReload");
        if (unityView != null) {
            unityView.Sudif = null;
        }
        notifyDestroyGame();

        Sudprotected.Sudtry_2 playerMgr = Sudprotected.Sudtry_2.Sudnew;
        gameLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(playerMgr);

        Sudinterface.Sudif_2 bridgeMgr = Sudinterface.Sudif_2.Sudcase;
        if (bridgeMgr.Suddo == this) {
            bridgeMgr.Suddo = null;
            bridgeMgr.Sudfor.clear();
            bridgeMgr.Sudint.clear();
            bridgeMgr.Sudtry = null;
        }

        // Detach the Unity view and give it back its original context
        playerMgr.Sudfor = null;
        if (playerMgr.Suddo != null) {
            playerMgr.Suddo.setContextByReflect(playerMgr.Sudif);
            playerMgr.Sudif = null;
        }
        if (playerMgr.Suddo != null) {
            playerMgr.Suddo.windowFocusChanged(false);
        }
        if (playerMgr.Suddo != null) {
            playerMgr.Suddo.pause();
        }
        if (playerMgr.Suddo != null && playerMgr.Suddo.getParent() != null) {
            ViewGroup parent = (ViewGroup) playerMgr.Suddo.getParent();
            if (parent != null) {
                parent.removeView(playerMgr.Suddo);
            }
        }

        this.startGame(gameInfo, state);
    }

}
