/*
 * Drives SudUnityService only through UnityAidlInterfaceProxy, which is built over the IBinder the
 * service returns from onBind, and checks what reaches UnityPlayer. UnityPlayer writes each call
 * it receives to the log under the tag "UnityPlayer", so each test compares the ordered log. Some
 * calls post work to the main looper, and idle must run before their results are checked. Listener
 * tests cover both directions of the protocol, registration and removal of listeners, and a
 * listener that throws. The player's kill path and its reflective context swap are tested on a
 * UnityMPPlayer built over a real player activity.
 */
package Zalvovex;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tech.renlefen.base.utils.ReflectUtils.*;

import android.content.*;
import android.graphics.SurfaceTexture;
import android.os.*;
import android.os.Process;
import android.view.*;
import com.unity3d.player.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import tech.renlefen.gip.engine.hub.real.unitymp.service.*;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;

@RunWith(RobolectricTestRunner.class)
public class BinderProtocolTest {
    /**
     * Path of an empty temp directory, passed as LIBRARY_PATH wherever a player or activity is
     * created.
     */
    private String core;
    private SudUnityService service;
    private IUnityAidlInterface proxy;

    /**
     * Turns each callback into one string, so the order and arguments of the calls can be compared
     * as a list.
     */
    static class Rec extends UnityListenerBase {
        final List<String> calls = new ArrayList<>();
        public void onUnityCreated() { calls.add("created"); }
        /**
         * A null argument is printed as "null" and an empty one leaves two spaces in a row, as the
         * later assertions expect.
         */
        public void onGameCustomCommand(long id, String c, String p, String s, String d) { calls.add(id + " " + c + " " + p + " " + s + " " + d); }
        public void onAppCustomCommandEventCallback(long id, String s, String d) { calls.add(id + " " + s + " " + d); }
    }

    @Before
    public void setUp() throws Exception {
        // ShadowLog and the killed-process list are static, so they are cleared here and the log
        // indexes in each test start from this test's calls.
        ShadowLog.reset();
        ShadowProcess.clearKilledProcesses();
        core = Files.createTempDirectory("core").toString();
        service = Robolectric.buildService(SudUnityService.class).create().get();
        proxy = new UnityAidlInterfaceProxy(service.onBind(null));
    }

    @After
    public void tearDown() {
        // Both listeners are static, and clearing them stops an activity or command listener from
        // one test receiving calls in the next.
        SudUnityMPPlayerActivity.setOnUnityMPPlayerActivityListener(null);
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(null);
        ShadowProcess.clearKilledProcesses();
        ShadowLog.reset();
    }

    private SudUnityMPPlayerActivity activity(Intent intent) {
        return Robolectric.buildActivity(SudUnityMPPlayerActivity.class, intent).create().get();
    }

    private UnityMPPlayer player() {
        SudUnityMPPlayerActivity a = activity(new Intent().putExtra(SudUnityMPPlayerActivity.LIBRARY_PATH, core));
        return new UnityMPPlayer(a, a);
    }

    private static List<String> unityLog() {
        // Messages only, in the order they were logged.
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).toList();
    }

    private static Object f(UnityPlayer p, String name) {
        return getField(UnityPlayer.class, p, name);
    }

    private static void idle() {
        // Runs the tasks waiting on the main looper, such as those posted by createUnityPlayer,
        // setSurface and destroyMG.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceCallsCrossTheBinder() throws Exception {
        assertFalse(proxy.isReady());
        proxy.createUnityPlayer(core);
        idle();
        // createUnityPlayer starts the player activity rather than building it, so the test
        // creates the activity from that intent, and only then does isReady turn true.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(core, started.getStringExtra(SudUnityMPPlayerActivity.LIBRARY_PATH));
        activity(started);
        assertTrue(proxy.isReady());

        // Drops the logs from activity creation, so setSurface's entry sits at index 0.
        ShadowLog.reset();
        proxy.setSurface(new Surface(new SurfaceTexture(false)));
        proxy.notifySurfaceChanged();
        proxy.resume();
        proxy.pause();
        proxy.windowFocusChanged(true);
        idle();
        proxy.sendCommand("SudMGSDK", "OnAppCustomCommandEvent", "{\"ctx_id\":1}");
        assertTrue(proxy.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 3f, 4f, 0)));
        assertTrue(proxy.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK)));
        List<String> log = unityLog();
        assertTrue(log.get(0).startsWith("updateDisplayInternal 0 Surface(name="));
        assertEquals(List.of("sendSurfaceChangedEvent", "resume", "pause", "windowFocusChanged true",
                "UnitySendMessage SudMGSDK OnAppCustomCommandEvent {\"ctx_id\":1}"), log.subList(1, 6));
        // Entries 6 and 7 are the injectEvent lines for the touch and the key event, and keyCode 4
        // is KEYCODE_BACK.
        assertTrue(log.get(6).contains("x[0]=3.0, y[0]=4.0"));
        assertTrue(log.get(7).contains("action=ACTION_UP, keyCode=4,"));

        proxy.setInForeground(true);
        assertEquals(true, getField(SudUnityService.class, service, "isForeground"));
        proxy.destroyMG();
        idle();
        // The eight entries before this are indexes 0 to 7, so destroyMG's pause, focus loss and
        // kill come at 8 to 10. ShadowProcess records the kill rather than ending the test
        // process.
        assertEquals(List.of("pause", "windowFocusChanged false", "kill"), unityLog().subList(8, 11));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void nullSurfaceAndEventsCrossAsNull() throws Exception {
        // Sets the player directly, which skips the activity start that serviceCallsCrossTheBinder
        // goes through.
        service.mUnityPlayer = player();
        ShadowLog.reset();
        proxy.setSurface(null);
        idle();
        assertFalse(proxy.dispatchTouchEvent(null));
        assertFalse(proxy.dispatchKeyEvent(null));
        // The stub's injectEvent returns event != null, which gives the two false results.
        assertEquals(List.of("updateDisplayInternal 0 null", "injectEvent null", "injectEvent null"), unityLog());
    }

    @Test
    public void listenerCallsCrossTheBinderAndFollowRegistration() throws Exception {
        Rec rec = new Rec();
        IUnityAidlListener toRec = new UnityListenerProxy(rec);
        // The proxy wraps the local Rec directly, so each call is checked in isolation before any
        // registration.
        toRec.onUnityCreated();
        toRec.onGameCustomCommand(7L, "game-state", null, "mg_state", "{}");
        toRec.onAppCustomCommandEventCallback(8L, "s1", "{\"a\":1}");
        assertEquals(List.of("created", "7 game-state null mg_state {}", "8 s1 {\"a\":1}"), rec.calls);

        // Not local, as from another process: the stub wraps it in a UnityListenerProxy
        Binder remote = new Binder() {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int f) throws RemoteException {
                // Each transaction is handed to Rec's own transact, so Rec decodes the parcel that
                // the proxy wrote.
                return rec.transact(code, data, reply, f);
            }
        };
        rec.calls.clear();
        proxy.addListener(new UnityListenerProxy(remote));
        UnityGameCustomCommandHandler.onGameCustomCommand(1L, "player-state", "u1", "ready", "{}");
        UnityGameCustomCommandHandler.onAppCustomCommandEventCallback(2L, "s", "{}");
        // Removal is done with a fresh proxy over the same binder, and it still takes effect,
        // because the 3L command is not recorded.
        proxy.removeListener(new UnityListenerProxy(remote));
        UnityGameCustomCommandHandler.onGameCustomCommand(3L, "game-state", "", "s", "{}");
        assertEquals(List.of("1 player-state u1 ready {}", "2 s {}"), rec.calls);

        // A listener that throws on the creation notice ends that broadcast, so later ones reach it
        Rec thrower = new Rec() { public void onUnityCreated() { throw new IllegalStateException(); } };
        proxy.addListener(thrower);
        // Starts the creation broadcast, which reaches the thrower. The thrower records nothing
        // for it, since it throws before adding to calls.
        new UnityViewListener(service).onUnityViewCreated(null);
        UnityGameCustomCommandHandler.onGameCustomCommand(4L, "game-state", "", "s", "{}");
        assertEquals(List.of("4 game-state  s {}"), thrower.calls);
    }

    @Test
    public void killIsDroppedUntilForceDestroy() {
        UnityMPPlayer p = player();
        ShadowLog.reset();
        // While the player is not being force-destroyed, kill neither logs nor kills the process.
        p.kill();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(List.of(), unityLog());
        p.forceDestroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(List.of("kill"), unityLog());
    }

    @Test
    public void setContextByReflectRepointsPlayerAndExistingHelpers() {
        UnityMPPlayer p = player();
        Context ctx = new ContextWrapper(RuntimeEnvironment.getApplication());
        p.setContextByReflect(ctx);
        // AudioVolumeHandler keeps the context one level down, inside its Observer field a.
        Object volume = getField(AudioVolumeHandler.class, f(p, "m_AudioVolumeHandler"), "a");
        assertSame(ctx, f(p, "mContext"));
        assertSame(ctx, p.getContext());
        assertSame(ctx, ((View) f(p, "mGlView")).getContext());
        assertSame(ctx, getField(HFPStatus.class, f(p, "m_HFPStatus"), "a"));
        assertSame(ctx, getField(Camera2Wrapper.class, f(p, "m_Camera2Wrapper"), "a"));
        assertSame(ctx, getField(volume.getClass(), volume, "a"));
        assertSame(ctx, getField(OrientationLockListener.class, f(p, "m_OrientationLockListener"), "b"));

        // With one helper field null, the context swap still reaches the helpers that remain.
        setField(UnityPlayer.class, p, "m_Camera2Wrapper", null);
        p.setContextByReflect(RuntimeEnvironment.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), getField(OrientationLockListener.class, f(p, "m_OrientationLockListener"), "b"));
    }

    @Test
    public void keyAndTouchEventsGoToInjectEvent() {
        UnityMPPlayer p = player();
        KeyEvent down = new KeyEvent(ACTION_DOWN, KEYCODE_A), up = new KeyEvent(ACTION_UP, KEYCODE_A);
        MotionEvent touch = MotionEvent.obtain(0, 0, ACTION_DOWN, 1f, 2f, 0);
        ShadowLog.reset();
        // Each of the four handlers returns what injectEvent returns, and that is true for a
        // non-null event.
        assertTrue(p.onKeyDown(KEYCODE_A, down));
        assertTrue(p.onKeyUp(KEYCODE_A, up));
        assertTrue(p.onTouchEvent(touch));
        assertTrue(p.onGenericMotionEvent(touch));
        assertEquals(List.of("injectEvent " + down, "injectEvent " + up, "injectEvent " + touch, "injectEvent " + touch), unityLog());
    }
}
