/*
 * Exercises SudGameWrapper with the player hosted in SudUnityService: startGame puts a
 * SudUnitySurfaceView into the app's layout, creating its surface starts and binds the service,
 * and building SudUnityMPPlayerActivity lets the service create the UnityMPPlayer that draws into
 * that surface. setUp resets the shared display monitor, the player activity's statics and the
 * command handler, then registers the service's binder so that Robolectric answers bindService
 * with it. up() runs that sequence for most tests, and ready() sends the game-object-ready
 * command. The game side is simulated through UnityGameCustomCommandHandler, and what reached the
 * player is read back from log entries tagged UnityPlayer.
 */
package Ralnoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Suddouble.AppDisplayMonitorHolder;
import Suddouble.AppDisplayMonitor;
import Zalranex.UnityBridgeMgr;
import Zalvovex.UnityMPPlayer;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import com.unity3d.player.UnityPlayer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import p.GameHost;
import tech.renlefen.gip.core.GameInfo;
import tech.renlefen.gip.core.ISudFSMMG;
import tech.renlefen.gip.core.ISudFSMStateHandle;
import tech.renlefen.gip.core.ISudListenerNotifyStateChange;
import tech.renlefen.gip.engine.hub.real.unitymp.service.SudUnityMPPlayerActivity;
import tech.renlefen.gip.engine.hub.real.unitymp.service.SudUnityService;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;

/** The multi-process engine, driven as an app joins it; Robolectric plays Android, the test plays the game. */
@RunWith(RobolectricTestRunner.class)
public class MultiProcessEngineTest {
    /**
     * Game-object-ready state; app commands fail until the game has sent it.
     */
    private static final String READY = "m2as-sud-mg-sdk-game-object-ready";
    /**
     * SudMGSDK method that carries app commands to the game.
     */
    private static final String EVENT = "OnAppCustomCommandEvent";

    /**
     * Empty folder used as the core path that the player intent must carry.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ActivityController<Activity> controller;
    private FrameLayout layout;
    private Fsm fsm;
    private GameHost host;
    private SudGameWrapper game;
    private UnityBridgeMgr bridge;
    private GameInfo info;
    /**
     * Service built directly; its binder is what every bindService returns.
     */
    private SudUnityService service;
    private IBinder binder;
    /**
     * The game view that up() takes from layout index 0.
     */
    private Sudsynchronized.SudUnitySurfaceView view;
    /**
     * One Surface shared by every fake holder; the player's updateDisplayInternal entry is matched
     * against its toString.
     */
    private final Surface surface = new Surface(new SurfaceTexture(0));

    /** The app's ISudFSMMG: records what it hears and keeps the last handle for the test to answer. */
    static final class Fsm implements ISudFSMMG {
        final List<String> calls = new ArrayList<>();
        /**
         * Only the latest handle is kept; each state change overwrites the previous one.
         */
        ISudFSMStateHandle handle;
        /**
         * Counts onGameDestroyed calls, so tests can show that a second destroy adds none.
         */
        int destroyed;

        @Override public void onGameStateChange(ISudFSMStateHandle h, String state, String data) {
            handle = h;
            calls.add("game " + state + " " + data);
        }

        @Override public void onPlayerStateChange(ISudFSMStateHandle h, String user, String state, String data) {
            handle = h;
            calls.add("player " + user + " " + state + " " + data);
        }

        @Override public void onGameDestroyed() {
            destroyed++;
        }
    }

    /**
     * Records outcomes with code and message, for example "fail -1 please call init".
     */
    static final class Reply implements ISudListenerNotifyStateChange {
        final List<String> got = new ArrayList<>();

        @Override public void onSuccess(String data) {
            got.add("ok " + data);
        }

        @Override public void onFailure(int code, String msg) {
            got.add("fail " + code + " " + msg);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The monitor is a shared singleton, so its state, its listeners and its private
        // started-activity count are reset by hand.
        AppDisplayMonitor monitor = AppDisplayMonitorHolder.INSTANCE;
        monitor.state = 3;
        monitor.listeners.clear();
        field(AppDisplayMonitor.class, "startedActivities").set(monitor, 0);
        // Private static fields are cleared by reflection so that a player or listener from an
        // earlier test is not reused.
        field(SudUnityMPPlayerActivity.class, "unityPlayer").set(null, null);
        field(SudUnityMPPlayerActivity.class, "onUnityViewCreatedListener").set(null, null);
        // With isCreated false, no player activity is treated as existing yet.
        SudUnityMPPlayerActivity.isCreated = false;
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(null);
        UnityPlayer.currentActivity = null;
        ShadowLog.reset();
        ShadowProcess.clearKilledProcesses();

        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android does
        // onBind is called once, and its binder is registered for the service's ComponentName, so
        // every bind connects with this same binder; tests compare it through asBinder().
        service = Robolectric.buildService(SudUnityService.class).create().get();
        binder = service.onBind(new Intent(app, SudUnityService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SudUnityService.class), binder);

        controller = Robolectric.buildActivity(Activity.class).setup();
        layout = new FrameLayout(controller.get());
        controller.get().setContentView(layout);
        fsm = new Fsm();
        host = new GameHost(fsm);
        // mgId 1 reappears in load messages; the wrapper's gameController is the bridge inspected
        // below.
        game = new SudGameWrapper(controller.get(), 1L, fsm, layout, host);
        bridge = game.gameController;
        info = new GameInfo();
        info.etCorePath = tmp.getRoot().getPath();
        // Type 7, checked in gameObjectReadyLoadsGame.
        info.unityFrameworkType = 7;
    }

    /** startGame, then the compositor creates the surface, the bind is answered and the player's activity built. */
    private void up() {
        game.startGame(info, "games/1");
        view = (Sudsynchronized.SudUnitySurfaceView) layout.getChildAt(0);
        createSurface(view);
        // Taking the started intent here means later getNextStartedActivity calls see only new
        // starts.
        Robolectric.buildActivity(SudUnityMPPlayerActivity.class, shadowOf(app).getNextStartedActivity()).create();
        idle();
    }

    /**
     * Robolectric's fake holder has no real Surface, so a subclass returning the shared surface is
     * passed to every registered callback.
     */
    private void createSurface(Sudsynchronized.SudUnitySurfaceView v) {
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        idle();
    }

    private void ready() {
        // The READY command carries ctx 1 and an empty command name.
        UnityGameCustomCommandHandler.onGameCustomCommand(1L, "", "", READY, "{}");
        idle();
    }

    /**
     * Runs everything already posted to the main looper, including replies the bridge posts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper's clock, so delayed posts run only once their delay has passed.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<String> unity() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            out.add(item.msg);
        }
        return out;
    }

    /** The messages the game received on SudMGSDK's given method. */
    private static List<JSONObject> sent(String method) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // For example, for OnAppCustomCommandEvent the prefix is "UnitySendMessage SudMGSDK
        // OnAppCustomCommandEvent " and the rest of the entry is parsed as JSON.
        String prefix = "UnitySendMessage SudMGSDK " + method + " ";
        for (String msg : unity()) {
            if (msg.startsWith(prefix)) {
                out.add(new JSONObject(msg.substring(prefix.length())));
            }
        }
        return out;
    }

    /**
     * Throws when nothing was sent on that method, which fails the test at that point.
     */
    private static JSONObject last(String method) throws Exception {
        List<JSONObject> all = sent(method);
        return all.get(all.size() - 1);
    }

    /**
     * Number of app bridges registered as listeners in the service's private RemoteCallbackList.
     */
    private int listeners() throws Exception {
        return ((RemoteCallbackList<?>) get(service, SudUnityService.class, "mListenerList")).getRegisteredCallbackCount();
    }

    private static Object get(Object target, Class<?> cls, String name) throws Exception {
        return field(cls, name).get(target);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void assertPlayerIntent(Intent intent, String corePath) {
        assertEquals(SudUnityMPPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(corePath, intent.getStringExtra(SudUnityMPPlayerActivity.LIBRARY_PATH));
    }

    @Test
    public void startGameCreatesPlayerInServiceAndDrawsIntoAppSurface() throws Exception {
        layout.addView(new View(controller.get())); // the app's own UI stays above the game
        game.startGame(info, "games/1");
        // The game view is inserted at index 0, below the app's own view.
        assertEquals(2, layout.getChildCount());
        view = (Sudsynchronized.SudUnitySurfaceView) layout.getChildAt(0);
        float width = Resources.getSystem().getDisplayMetrics().widthPixels;
        assertTrue(width > 0f);
        // The game view starts one screen width to the right, off screen.
        assertEquals(width, view.getTranslationX(), 0f);
        // Nothing is started before a surface exists.
        assertNull(shadowOf(app).getNextStartedService());

        createSurface(view);
        // Surface creation starts the service and binds the bridge's connection, which receives
        // this binder and registers one listener.
        assertEquals(SudUnityService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(bridge.serviceConnection));
        assertSame(binder, bridge.unityBinder.asBinder());
        assertEquals(1, listeners());
        Intent playerIntent = shadowOf(app).getNextStartedActivity();
        assertPlayerIntent(playerIntent, info.etCorePath);
        // The service has no player until its activity is built.
        assertNull(service.mUnityPlayer);

        Robolectric.buildActivity(SudUnityMPPlayerActivity.class, playerIntent).create();
        idle();
        UnityMPPlayer player = service.mUnityPlayer;
        assertNotNull(player);
        // The player uses the application context, keeps no activity and leaves
        // UnityPlayer.currentActivity null.
        assertSame(app, player.getContext());
        assertNull(get(player, UnityPlayer.class, "mActivity"));
        assertNull(UnityPlayer.currentActivity);
        assertTrue(bridge.isUnityPlayerReady);
        // The player is resumed and focused, then handed the shared surface through
        // updateDisplayInternal.
        assertEquals(List.of("resume", "windowFocusChanged true", "updateDisplayInternal 0 " + surface), unity());

        // A second app bridge connecting to the service that has the player creates no other.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout otherLayout = new FrameLayout(other.get());
        Fsm otherFsm = new Fsm();
        SudGameWrapper otherGame = new SudGameWrapper(other.get(), 2L, otherFsm, otherLayout, new GameHost(otherFsm));
        otherGame.startGame(info, "games/2");
        createSurface((Sudsynchronized.SudUnitySurfaceView) otherLayout.getChildAt(0));
        // The second bridge is ready at once because the player already exists, so no activity
        // starts and the player stays the same.
        assertSame(binder, otherGame.gameController.unityBinder.asBinder());
        assertTrue(otherGame.gameController.isUnityPlayerReady);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertSame(player, service.mUnityPlayer);

        // Brings the game view back on screen.
        bridge.resetSurfaceTranslation();
        assertEquals(0f, view.getTranslationX(), 0f);
    }

    @Test
    public void gameObjectReadyLoadsGame() throws Exception {
        up();
        ready();
        JSONObject msg = last(EVENT);
        assertEquals("a2ms-notify-load-game", msg.getString("state"));
        JSONObject data = new JSONObject(msg.getString("data_json"));
        // mgId 1 and type 7 come from setUp; the path comes from startGame.
        assertEquals(1L, data.getLong("mgId"));
        assertEquals(7, data.getInt("unityFrameworkType"));
        assertEquals("games/1", data.getString("gamePath"));

        ShadowLog.reset();
        game.startGame(info, "games/2"); // the object is already ready: sent at once
        msg = last(EVENT);
        assertEquals("a2ms-notify-load-game", msg.getString("state"));
        assertEquals("games/2", new JSONObject(msg.getString("data_json")).getString("gamePath"));
    }

    @Test
    public void notifyStateChangeReachesGameAndItsReplyTheListenerOnce() throws Exception {
        up();
        Reply early = new Reply();
        game.notifyStateChange("app-state", "{}", early);
        // Before READY the listener fails with -1 and this message, and nothing is sent.
        assertEquals(List.of("fail -1 SudMGSDK GameObject not ready"), early.got);
        assertTrue(sent(EVENT).isEmpty());

        ready();
        Reply reply = new Reply();
        game.notifyStateChange("app-state", "{\"k\":1}", reply);
        JSONObject msg = last(EVENT);
        assertEquals("app-state", msg.getString("state"));
        assertEquals("{\"k\":1}", msg.getString("data_json"));
        long ctxId = msg.getLong("ctx_id");
        UnityGameCustomCommandHandler.onAppCustomCommandEventCallback(ctxId, "app-state", "{\"r\":2}");
        // A second reply with the same ctx_id is ignored.
        UnityGameCustomCommandHandler.onAppCustomCommandEventCallback(ctxId, "app-state", "{\"r\":3}");
        assertTrue(reply.got.isEmpty()); // posted to the main looper
        idle();
        assertEquals(List.of("ok {\"r\":2}"), reply.got);

        game.destroyMG();
        Reply late = new Reply();
        game.notifyStateChange("app-state", "{}", late);
        // After destroy the failure message differs from the not-ready one.
        assertEquals(List.of("fail -1 please call init"), late.got);
    }

    @Test
    public void gameAndPlayerStatesReachFsmAndEachReplyGoesBackOnce() throws Exception {
        up();
        ready();
        UnityGameCustomCommandHandler.onGameCustomCommand(7L, GameHost.CMD_GAME_STATE, "", "mg_state", "{\"s\":1}");
        idle();
        assertEquals(List.of("game mg_state {\"s\":1}"), fsm.calls);
        fsm.handle.success("{\"ok\":1}");
        // A second success on the same handle sends nothing; only two replies are expected in
        // total.
        fsm.handle.success("{\"again\":1}");
        UnityGameCustomCommandHandler.onGameCustomCommand(8L, GameHost.CMD_PLAYER_STATE, "u1", "mg_player", "{\"p\":1}");
        idle();
        assertEquals("player u1 mg_player {\"p\":1}", fsm.calls.get(1));
        fsm.handle.failure("{\"no\":1}");

        List<JSONObject> replies = sent("OnGameCustomCommandCallback");
        assertEquals(2, replies.size());
        assertEquals(7L, replies.get(0).getLong("ctx_id"));
        assertTrue(replies.get(0).getBoolean("is_success"));
        assertEquals("mg_state", replies.get(0).getString("state"));
        assertEquals("{\"ok\":1}", replies.get(0).getString("data_json"));
        assertEquals(8L, replies.get(1).getLong("ctx_id"));
        assertFalse(replies.get(1).getBoolean("is_success"));
        assertEquals("{\"no\":1}", replies.get(1).getString("data_json"));

        assertEquals("{\"s\":1}", game.getGameState("mg_state"));
        // An unknown state, or the same state for another user, gives "{}".
        assertEquals("{}", game.getGameState("other"));
        assertEquals("{\"p\":1}", game.getPlayerState("u1", "mg_player"));
        assertEquals("{}", game.getPlayerState("u2", "mg_player"));

        game.updateCode("c0de", new Reply());
        assertEquals("c0de", host.code);
        JSONObject msg = last(EVENT);
        assertEquals("a2ms-update-code", msg.getString("state"));
        JSONObject data = new JSONObject(msg.getString("data_json"));
        assertEquals(0, data.getInt("ret_code"));
        assertEquals("success", data.getString("ret_msg"));
        assertEquals("c0de", data.getString("code"));

        game.destroyMG();
        int messages = unity().size();
        // After destroy, updateCode sends nothing and leaves host.code unchanged, and the getters
        // return "".
        game.updateCode("later", new Reply());
        assertEquals(messages, unity().size());
        assertEquals("c0de", host.code);
        assertEquals("", game.getGameState("mg_state"));
        assertEquals("", game.getPlayerState("u1", "mg_player"));
    }

    @Test
    public void playPauseAndAppDisplayReachThePlayer() throws Exception {
        up();
        UnityMPPlayer player = service.mUnityPlayer;
        ShadowLog.reset();
        game.pauseMG();
        idle();
        game.playMG();
        idle();
        // pauseMG pauses and then drops focus; playMG resumes and then restores focus, each once
        // the looper has run.
        assertEquals(List.of("pause", "windowFocusChanged false", "resume", "windowFocusChanged true"), unity());

        SudUnityMPPlayerActivity.isCreated = false; // the player's activity is gone
        controller.pause().stop();
        idle();
        // Stopping the app activity takes the service out of the foreground without starting a
        // player activity.
        assertEquals(false, get(service, SudUnityService.class, "isForeground"));
        assertNull(shadowOf(app).getNextStartedActivity());

        controller.restart();
        idle();
        assertEquals(true, get(service, SudUnityService.class, "isForeground"));
        // With isCreated false, restarting brings the service back to the foreground and starts
        // the player activity again.
        Intent again = shadowOf(app).getNextStartedActivity();
        assertPlayerIntent(again, info.etCorePath);
        ShadowLog.reset();
        Robolectric.buildActivity(SudUnityMPPlayerActivity.class, again).create();
        idle();
        assertSame(player, service.mUnityPlayer); // built once
        assertEquals(List.of("resume", "windowFocusChanged true", "updateDisplayInternal 0 " + surface), unity());
    }

    @Test
    public void touchAndKeyOnGameViewReachThePlayer() {
        up();
        ShadowLog.reset();
        MotionEvent touch = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 10f, 20f, 0);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // Both events are consumed by the view and injected into the player unchanged and in
        // order.
        assertTrue(view.dispatchTouchEvent(touch));
        assertTrue(view.dispatchKeyEvent(key));
        assertEquals(List.of("injectEvent " + touch, "injectEvent " + key), unity());
    }

    @Test
    public void destroyMGEndsServiceProcessOnceAndLaterCallsDoNothing() throws Exception {
        up();
        UnityMPPlayer player = service.mUnityPlayer;
        ShadowLog.reset();
        assertTrue(game.destroyMG());
        // Destroy unregisters the listener, unbinds, drops the binder and tells the FSM at once;
        // the player calls run only after idle.
        assertEquals(0, listeners());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(bridge.serviceConnection));
        assertNull(bridge.unityBinder);
        assertEquals(1, fsm.destroyed);
        idle();
        assertEquals(List.of("pause", "windowFocusChanged false", "kill"), unity());
        assertTrue(player.canKill);
        // The player is marked as killable, and ShadowProcess records a kill of this process's
        // pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Cleared so the check below sees only starts made after the second destroy.
        shadowOf(app).clearStartedServices();
        // A repeated destroy, start and reload do nothing: no second onGameDestroyed, no service
        // start and no further player calls.
        assertTrue(game.destroyMG());
        game.startGame(info, "games/2");
        game.reloadGame(info, "games/3");
        idle();
        assertEquals(1, fsm.destroyed);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(List.of("pause", "windowFocusChanged false", "kill"), unity());
    }

    @Test
    public void reloadGameRebindsAndReusesThePlayer() throws Exception {
        up();
        UnityMPPlayer player = service.mUnityPlayer;
        shadowOf(app).clearStartedServices();
        // Reload unbinds at once; the new bind happens when the looper runs.
        game.reloadGame(info, "games/2");
        assertNull(bridge.unityBinder);
        assertEquals(0, listeners());
        idle();
        assertEquals(SudUnityService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // unbound, then bound again: the connection is bound once, not twice
        assertEquals(1, Collections.frequency(shadowOf(app).getBoundServiceConnections(), bridge.serviceConnection));
        assertSame(binder, bridge.unityBinder.asBinder());
        assertEquals(1, listeners());
        assertTrue(bridge.isUnityPlayerReady);
        // The player already exists, so no activity is started and no destroy is reported.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertSame(player, service.mUnityPlayer);
        assertEquals(0, fsm.destroyed);
    }

    @Test
    public void disconnectRebindsTwoSecondsLaterUnlessDestroyed() {
        up();
        ComponentName name = new ComponentName(app, SudUnityService.class);
        shadowOf(app).clearStartedServices();
        // Simulates losing the service; the binder is dropped at once.
        bridge.serviceConnection.onServiceDisconnected(name);
        assertNull(bridge.unityBinder);
        // The rebind is scheduled 2000 ms later: nothing has happened at 1999 ms, and the service
        // is started at 2000 ms.
        idleFor(1999);
        assertNull(shadowOf(app).getNextStartedService());
        idleFor(1);
        idle();
        assertEquals(SudUnityService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertSame(binder, bridge.unityBinder.asBinder());

        // Destroyed during the wait, then disconnected after the destroy: no bind either time.
        shadowOf(app).clearStartedServices();
        // Destroying during the wait cancels the pending rebind, and a disconnect after destroy
        // schedules none.
        bridge.serviceConnection.onServiceDisconnected(name);
        game.destroyMG();
        idleFor(2000);
        bridge.serviceConnection.onServiceDisconnected(name);
        idleFor(2000);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
