/*
 * Drives the single-process Unity engine under Robolectric, with the test acting as the game: it
 * calls UnityGameCustomCommandHandler's entry points and reads what reached the player from log
 * entries tagged UnityPlayer. setUp clears the static state kept by the player holder, the player
 * activity, the bridge and the command handler, so each test starts fresh. launch calls startGame
 * and then builds the activity from the intent that Android would have started. App commands are
 * sent only after the game-object-ready command, and readyEngine reaches that point with the log
 * cleared. Tests cover player reuse, load messages, state round trips, lifecycle forwarding,
 * destroy, reload, surface stats and failure paths.
 */
package Pelderio;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import p.GameHost;
import tech.renlefen.gip.core.GameInfo;
import tech.renlefen.gip.core.ISudFSMMG;
import tech.renlefen.gip.core.ISudFSMStateHandle;
import tech.renlefen.gip.core.ISudListenerNotifyStateChange;
import tech.renlefen.gip.engine.hub.real.unity.activity.SudUnityPlayerActivity;
import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;

@RunWith(RobolectricTestRunner.class)
public class SingleProcessEngineTest {
    /**
     * Prefix of a logged app command sent to the game; the JSON body follows the trailing space.
     */
    private static final String APP_EVENT = "UnitySendMessage SudMGSDK OnAppCustomCommandEvent ";
    /**
     * Prefix of a logged reply to a game command; the JSON body follows the trailing space.
     */
    private static final String GAME_REPLY = "UnitySendMessage SudMGSDK OnGameCustomCommandCallback ";
    /**
     * State the game sends once its game object exists; until then app commands fail with -1.
     */
    private static final String READY = "m2as-sud-mg-sdk-game-object-ready";

    /**
     * Empty folder passed as the core path, so the engine finds no library in it and logs that.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records each state change as text and keeps every handle in arrival order, so tests can
     * answer them later by index.
     */
    static final class Fsm implements ISudFSMMG {
        final List<String> events = new ArrayList<>();
        final List<ISudFSMStateHandle> handles = new ArrayList<>();

        public void onGameStateChange(ISudFSMStateHandle h, String state, String data) {
            events.add("game " + state + " " + data);
            handles.add(h);
        }

        public void onPlayerStateChange(ISudFSMStateHandle h, String user, String state, String data) {
            events.add("player " + user + " " + state + " " + data);
            handles.add(h);
        }

        public void onGameDestroyed() { events.add("destroyed"); }
    }

    /**
     * Records outcomes as "ok <data>" or "fail <code>"; the failure message is not kept.
     */
    static final class Listener implements ISudListenerNotifyStateChange {
        final List<String> got = new ArrayList<>();

        public void onSuccess(String data) { got.add("ok " + data); }

        public void onFailure(int code, String msg) { got.add("fail " + code); }
    }

    private ActivityController<Activity> appCtl;
    private Activity app;
    private FrameLayout layout;
    private Fsm fsm;
    private GameHost host;
    private GameInfo info;
    /**
     * Player activity built by the most recent launch.
     */
    private SudUnityPlayerActivity playerActivity;

    @Before
    public void setUp() {
        // Static fields keep their values from earlier tests, so they are cleared before anything
        // is built.
        resetStatics();
        appCtl = Robolectric.buildActivity(Activity.class).setup();
        app = appCtl.get();
        layout = new FrameLayout(app);
        app.setContentView(layout);
        fsm = new Fsm();
        host = new GameHost(fsm);
        info = new GameInfo();
        // The launch intent must carry this path, and the file log must report it.
        info.etCorePath = tmp.getRoot().getPath();
        // Shows up as the middle field of gameData results, as in "7 3 games/1".
        info.unityFrameworkType = 3;
    }

    /**
     * Also called between the two passes of gameObjectReadyLoadsTheGame, so it has to restore
     * every shared field: the player holder, the activity's static player and view listener, the
     * bridge's ready flag, task and listener maps, the command listener,
     * UnityPlayer.currentActivity and the captured log.
     */
    private static void resetStatics() {
        var holder = Sudprotected.UnityPlayerHolder.sharedHolder;
        holder.unityPlayer = null; holder.context = null; holder.createTask = null; holder.activity = null;
        SudUnityPlayerActivity._unityPlayer = null;
        SudUnityPlayerActivity.onUnityViewCreatedListener = null;
        var bridge = Sudinterface.SudUnityBridgeMgr.INSTANCE;
        bridge.sudUnityBridgeListener = null; bridge.gameObjectReady = false; bridge.pendingTask = null;
        bridge.changeListeners.clear(); bridge.callbackFlags.clear();
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(null);
        UnityPlayer.currentActivity = null;
        // Clears captured log entries so that calls() and sent() see only output produced after
        // this point.
        ShadowLog.reset();
    }

    /**
     * mgId 7 becomes the first field of every gameData result, for example "7 3 games/1".
     */
    private UnityRealSudFSTAPPImpl engine() {
        return new UnityRealSudFSTAPPImpl(app, 7L, fsm, layout, host);
    }

    /** startGame, then Android creating the activity it started. */
    private Intent launch(UnityRealSudFSTAPPImpl engine, boolean readyFirst) {
        engine.startGame(info, "games/1");
        // With readyFirst, READY arrives before the player activity exists; both orders must end
        // in the same calls.
        if (readyFirst) game(0, "", "", READY, "{}");
        // Robolectric records startActivity without running it, so the recorded intent is used to
        // build the activity here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        playerActivity = Robolectric.buildActivity(SudUnityPlayerActivity.class, intent).create().get();
        return intent;
    }

    /**
     * Sends READY only after the activity exists, then clears the log so tests see only calls made
     * once the game is ready.
     */
    private UnityRealSudFSTAPPImpl readyEngine() {
        var engine = engine();
        launch(engine, false);
        game(0, "", "", READY, "{}");
        ShadowLog.reset();
        return engine;
    }

    /**
     * Runs the main looper after the call so that work the engine posted to it has finished before
     * any assertion.
     */
    private static void game(long ctx, String cmd, String param, String state, String data) {
        UnityGameCustomCommandHandler.onGameCustomCommand(ctx, cmd, param, state, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The game's reply to an app command, matched by the ctx_id that command carried; the looper
     * is idled the same way.
     */
    private static void reply(long ctx, String state, String data) {
        UnityGameCustomCommandHandler.onAppCustomCommandEventCallback(ctx, state, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player's calls, an app command shown as "send <state>". */
    private static List<String> calls() throws Exception {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // For example, an entry starting with APP_EVENT whose JSON has state
            // a2ms-notify-load-game becomes "send a2ms-notify-load-game"; other entries such as
            // "pause" are kept as logged.
            out.add(item.msg.startsWith(APP_EVENT)
                    ? "send " + new JSONObject(item.msg.substring(APP_EVENT.length())).getString("state") : item.msg);
        }
        return out;
    }

    /**
     * Parses the JSON after the prefix from each matching entry, in log order.
     */
    private static List<JSONObject> sent(String prefix) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith(prefix)) out.add(new JSONObject(item.msg.substring(prefix.length())));
        }
        return out;
    }

    /** {mgId, unityFrameworkType, gamePath} of the app command sent with this state, as "mgId type path". */
    private static String gameData(String state) throws Exception {
        // Takes the first app command with that state; data_json is itself a JSON string, so it is
        // parsed a second time.
        for (JSONObject o : sent(APP_EVENT)) {
            if (!state.equals(o.getString("state"))) continue;
            JSONObject d = new JSONObject(o.getString("data_json"));
            return d.getLong("mgId") + " " + d.getInt("unityFrameworkType") + " " + d.getString("gamePath");
        }
        // Returned instead of throwing so that a failing assertEquals shows which state was never
        // sent.
        return state + " not sent";
    }

    /**
     * The path LogUtils.file writes to: log.txt in the configured folder under java.io.tmpdir.
     */
    private static File logFile() {
        return new File(new File(System.getProperty("java.io.tmpdir"), LogUtils.getConfig().dirName), "log.txt");
    }

    /**
     * The log file is appended to across tests, so callers take its length first and read only the
     * bytes written after that mark.
     */
    private static String logSince(long mark) throws Exception {
        byte[] all = Files.readAllBytes(logFile().toPath());
        return new String(Arrays.copyOfRange(all, (int) mark, all.length), StandardCharsets.UTF_8);
    }

    @Test
    public void startGameBuildsThePlayerOnceThenReusesIt() throws Exception {
        // An app view added before startGame must end up above the player, which is inserted at
        // index 0.
        View overlay = new View(app);
        layout.addView(overlay);
        // Byte offset used with logSince to read only this test's log lines.
        long mark = logFile().length();
        var first = engine();
        Intent intent = launch(first, false);

        assertEquals(SudUnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(info.etCorePath, intent.getStringExtra(SudUnityPlayerActivity.LIBRARY_PATH));
        // The empty core path loads no library, and the engine logs this instead of failing.
        assertTrue(logSince(mark).contains("SoLoader: no library loaded from " + info.etCorePath));
        var player = Sudprotected.UnityPlayerHolder.sharedHolder.unityPlayer;
        // The holder and the activity's static field refer to the same player.
        assertSame(SudUnityPlayerActivity._unityPlayer, player);
        assertSame(player, layout.getChildAt(0));
        assertSame(overlay, layout.getChildAt(1));
        // While it is shown in the app's layout, the player has the app activity as its context.
        assertSame(app, player.getContext());
        // The player starts one screen width to the right, off screen, until resetTranslationX
        // brings it back to 0.
        assertEquals(Suddouble.ScreenUtils.getScreenWidth(), player.getTranslationX(), 0f);
        // The player activity moves its task to the back instead of finishing, so the app stays in
        // front.
        assertTrue(shadowOf(playerActivity).isTaskMovedToBack());
        assertFalse(playerActivity.isFinishing());
        assertSame(layout, first.getGameView());
        first.resetTranslationX();
        assertEquals(0f, player.getTranslationX(), 0f);

        // After destroyMG, a second engine in another activity gets the same player: no activity
        // is started, and the player moves into layout2 with app2 as its context.
        first.destroyMG();
        Activity app2 = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout2 = new FrameLayout(app2);
        new UnityRealSudFSTAPPImpl(app2, 8L, fsm, layout2, new GameHost(fsm)).startGame(info, "games/2");
        assertNull(shadowOf(app2).getNextStartedActivity());
        assertSame(player, layout2.getChildAt(0));
        assertSame(app2, player.getContext());
    }

    @Test
    public void gameObjectReadyLoadsTheGame() throws Exception {
        // Runs both orders of READY and activity creation, resetting statics between the two
        // passes.
        for (boolean readyFirst : new boolean[] {true, false}) {
            resetStatics();
            launch(engine(), readyFirst);
            if (!readyFirst) {
                // Before READY the player is only resumed and focused, and no load is sent yet.
                assertEquals(asList("resume", "windowFocusChanged true"), calls());
                game(0, "", "", READY, "{}");
            }
            assertEquals(asList("resume", "windowFocusChanged true", "send a2ms-notify-load-game"), calls());
            // mgId 7 comes from engine(), type 3 from setUp and the path from launch.
            assertEquals("7 3 games/1", gameData("a2ms-notify-load-game"));
        }
    }

    @Test
    public void notifyStateChangeUsesANewCtxIdAndHandsTheReplyOnce() throws Exception {
        var engine = readyEngine();
        Listener a = new Listener(), b = new Listener();
        // Two commands with the same state must get different ctx_id values so that their replies
        // can be told apart.
        engine.notifyStateChange("app-state", "{\"x\":1}", a);
        engine.notifyStateChange("app-state", "{}", b);

        List<JSONObject> sent = sent(APP_EVENT);
        assertEquals("app-state", sent.get(0).getString("state"));
        assertEquals("{\"x\":1}", sent.get(0).getString("data_json"));
        long ctxA = sent.get(0).getLong("ctx_id"), ctxB = sent.get(1).getLong("ctx_id");
        assertNotEquals(ctxA, ctxB);
        // The second reply to ctxA is ignored, and b hears nothing because its ctx_id never came
        // back.
        reply(ctxA, "app-state", "{\"r\":1}");
        reply(ctxA, "app-state", "{\"r\":2}");
        assertEquals(asList("ok {\"r\":1}"), a.got);
        assertTrue(b.got.isEmpty());
    }

    @Test
    public void gameStatesReachTheAppAndItsAnswersTheGame() throws Exception {
        var engine = readyEngine();
        // Before the game reports any state, both getters answer "{}".
        assertEquals("{}", engine.getGameState("s1"));
        assertEquals("{}", engine.getPlayerState("u1", "p1"));
        // ctx 11 and ctx 12 must come back in the replies, each paired with the is_success of the
        // handle call used.
        game(11, GameHost.CMD_GAME_STATE, "", "s1", "{\"a\":1}");
        game(12, GameHost.CMD_PLAYER_STATE, "u1", "p1", "{\"b\":2}");
        assertEquals(asList("game s1 {\"a\":1}", "player u1 p1 {\"b\":2}"), fsm.events);
        fsm.handles.get(0).success("{\"ok\":1}");
        fsm.handles.get(1).failure("{}");

        List<String> replies = new ArrayList<>();
        for (JSONObject o : sent(GAME_REPLY)) {
            replies.add(o.getLong("ctx_id") + " " + o.getBoolean("is_success") + " " + o.getString("state") + " "
                    + o.getString("data_json"));
        }
        assertEquals(asList("11 true s1 {\"ok\":1}", "12 false p1 {}"), replies);
        // The last data reported is kept per state for the game, and per user and state for
        // players; unknown keys still give "{}".
        assertEquals("{\"a\":1}", engine.getGameState("s1"));
        assertEquals("{\"b\":2}", engine.getPlayerState("u1", "p1"));
        assertEquals("{}", engine.getPlayerState("u1", "p2"));

        var code = new Listener();
        // updateCode hands the code to the host and sends it to the game as a2ms-update-code with
        // ret_code 0 and ret_msg success.
        engine.updateCode("code-9", code);
        assertEquals("code-9", host.code);
        JSONObject update = sent(APP_EVENT).get(0);
        assertEquals("a2ms-update-code", update.getString("state"));
        assertEquals("{\"ret_code\":0,\"ret_msg\":\"success\",\"code\":\"code-9\"}", update.getString("data_json"));
        reply(update.getLong("ctx_id"), "a2ms-update-code", "{}");
        assertEquals(asList("ok {}"), code.got);
    }

    @Test
    public void playPauseStartAndWindowFocusReachThePlayer() throws Exception {
        var engine = readyEngine();
        engine.playMG();
        engine.pauseMG();
        engine.startMG();
        appCtl.windowFocusChanged(false);
        appCtl.windowFocusChanged(true);
        // The list fixes the order: the resume notice follows the player's resume, the pause
        // notice comes before its pause, and app focus changes are forwarded as they happen.
        assertEquals(asList("resume", "send a2ms-notify-resume-game", "send a2ms-notify-pause-game", "pause",
                "resume", "windowFocusChanged false", "windowFocusChanged true"), calls());
    }

    @Test
    public void destroyMGReleasesThePlayerAndStopsTheEngine() throws Exception {
        var engine = readyEngine();
        var player = Sudprotected.UnityPlayerHolder.sharedHolder.unityPlayer;
        assertTrue(engine.destroyMG());

        // The game is told first, with the same mgId, type and path as the load; then the player
        // loses focus and pauses.
        assertEquals(asList("send a2ms-notify-destroy-game", "windowFocusChanged false", "pause"), calls());
        assertEquals("7 3 games/1", gameData("a2ms-notify-destroy-game"));
        // The player is detached from the layout and moved to the application context.
        assertNull(player.getParent());
        assertSame(app.getApplicationContext(), player.getContext());
        assertEquals(asList("destroyed"), fsm.events);

        // After destroy every entry point is inert: no player calls, no listener callbacks, no
        // host code, no view and no activity, and the state getters return "" instead of "{}".
        ShadowLog.reset();
        engine.startGame(info, "games/2");
        var code = new Listener();
        engine.updateCode("code-1", code);
        appCtl.windowFocusChanged(false);
        assertTrue(calls().isEmpty());
        assertTrue(code.got.isEmpty());
        assertNull(host.code);
        assertEquals(0, layout.getChildCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", engine.getGameState("s1"));
        assertEquals("", engine.getPlayerState("u1", "p1"));
    }

    @Test
    public void reloadGameTakesTheViewDownAndStartsAgain() throws Exception {
        var engine = readyEngine();
        var player = Sudprotected.UnityPlayerHolder.sharedHolder.unityPlayer;
        // Set to 0 so the check below shows that reload shifts the player off screen again.
        player.setTranslationX(0);
        // The new type must appear only in the new load message; the destroy message still carries
        // the old values.
        info.unityFrameworkType = 5;
        engine.reloadGame(info, "games/2");

        assertEquals(asList("send a2ms-notify-destroy-game", "windowFocusChanged false", "pause",
                "resume", "windowFocusChanged true", "send a2ms-notify-load-game"), calls());
        assertEquals("7 3 games/1", gameData("a2ms-notify-destroy-game"));
        assertEquals("7 5 games/2", gameData("a2ms-notify-load-game"));
        assertSame(player, layout.getChildAt(0));
        assertEquals(Suddouble.ScreenUtils.getScreenWidth(), player.getTranslationX(), 0f);
        // Reload reuses the existing player, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void surfaceEventsUpdateTheLoadStats() throws Exception {
        var engine = engine();
        launch(engine, false);
        var stats = new Sudfinally.LoadGameStatsManager();
        engine.setStateCallback(stats);
        // The player's SurfaceView is read by reflection from UnityPlayer's mGlView field, so that
        // its surface callbacks can be driven directly.
        Field glField = UnityPlayer.class.getDeclaredField("mGlView");
        glField.setAccessible(true);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) glField.get(Sudprotected.UnityPlayerHolder.sharedHolder.unityPlayer)).getFakeSurfaceHolder();

        // Creation, then destruction: each must set gameViewHasSurface and log a stats line with
        // force:false.
        for (boolean created : new boolean[] {true, false}) {
            long mark = logFile().length();
            for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
                if (created) cb.surfaceCreated(holder); else cb.surfaceDestroyed(holder);
            }
            assertEquals(created, stats.gameViewHasSurface);
            assertTrue(logSince(mark).contains("LoadGameStatsManager: stats gameViewHasSurface:" + created + " force:false"));
        }
    }

    @Test
    public void errorPaths() throws Exception {
        var engine = engine();
        launch(engine, false);
        var notReady = new Listener();
        // Before READY the listener fails with -1 and nothing is sent to the game.
        engine.notifyStateChange("app-state", "{}", notReady);
        assertEquals(asList("fail -1"), notReady.got);
        assertTrue(sent(APP_EVENT).isEmpty());

        game(0, "", "", READY, "{}");
        // Two commands with the same ctx 5 leave two handles, yet answering both sends only one
        // reply.
        game(5, GameHost.CMD_GAME_STATE, "", "s1", "{}");
        game(5, GameHost.CMD_GAME_STATE, "", "s1", "{}");
        for (ISudFSMStateHandle h : fsm.handles) h.success("{}");
        assertEquals(1, sent(GAME_REPLY).size());

        ShadowLog.reset();
        // A second destroyMG still returns true, but it repeats no player calls and no
        // onGameDestroyed.
        assertTrue(engine.destroyMG());
        assertTrue(engine.destroyMG());
        assertEquals(asList("send a2ms-notify-destroy-game", "windowFocusChanged false", "pause"), calls());
        assertEquals(1, fsm.events.stream().filter("destroyed"::equals).count());

        // After destroy, app commands fail with -1 and game commands never reach the FSM: events
        // stay at the two state changes plus "destroyed", and the player calls stay at three.
        var unbound = new Listener();
        engine.notifyStateChange("app-state", "{}", unbound);
        game(6, GameHost.CMD_GAME_STATE, "", "s2", "{}");
        assertEquals(asList("fail -1"), unbound.got);
        assertEquals(3, fsm.events.size());
        assertEquals(3, calls().size());
    }
}
