/*
 * Tests SudLogger and LogUtils logging, then starting a game when the core path holds no core jar.
 * java.io.tmpdir is pointed at a fresh directory, so LogUtils.file output can be read back from
 * <dirName>/log.txt there. The tmpdir setting, the log folder name, the logger and the static
 * listeners are all restored after each test. The last test checks that a missing version gives
 * null, and that both the single-process and multi-process start paths go on with that core path.
 */
package tech.renlefen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Pelderio.UnityRealSudFSTAPPImpl;
import Ralnoza.SudGameWrapper;
import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import p.GameHost;
import tech.renlefen.gip.core.*;
import tech.renlefen.gip.engine.hub.real.unity.activity.SudUnityPlayerActivity;
import tech.renlefen.gip.engine.hub.real.unitymp.service.SudUnityService;
import tech.renlefen.gip.logger.SudLogger;
import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;

@RunWith(RobolectricTestRunner.class)
public class CommonPartsTest {
    /**
     * The tmpdir and folder name are saved here, because the tests change both and tearDown puts
     * them back.
     */
    private final String tmpdir = System.getProperty("java.io.tmpdir");
    private final String dirName = LogUtils.getConfig().dirName;
    private File tmp;

    @Before
    public void setUp() throws Exception {
        tmp = Files.createTempDirectory("common").toFile();
        System.setProperty("java.io.tmpdir", tmp.getPath());
        // SudLogger keeps a static logger, so each test starts from a new DefaultLogger.
        SudLogger.setLogger(new loggerimpl.DefaultLogger());
        ShadowLog.reset();
    }

    @After
    public void tearDown() {
        System.setProperty("java.io.tmpdir", tmpdir);
        LogUtils.getConfig().dirName = dirName;
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(null);
        SudLogger.setLogger(new loggerimpl.DefaultLogger());
        ShadowLog.reset();
    }

    private static List<String> logs(String tag) {
        // Each entry is formatted as "priority message", for example "5 warn" for a WARN entry.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.type + " " + l.msg).toList();
    }

    private String fileLog(String dir) throws Exception {
        return Files.readString(new File(tmp, dir + "/log.txt").toPath());
    }

    @Test
    public void defaultLoggerWritesAtAndAboveItsLevel() {
        SudLogger.setLogLevel(Log.WARN);
        SudLogger.i("T", "info");
        SudLogger.w("T", "warn");
        SudLogger.e("T", "error", new IllegalStateException("boom"));
        List<String> logs = logs("T");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN + " warn", logs.get(0));
        // The error entry holds the message, a newline, and then the exception's stack trace.
        assertTrue(logs.get(1).startsWith(Log.ERROR + " error\njava.lang.IllegalStateException: boom\n\tat "));
    }

    @Test
    public void setLoggerReplacesTheLoggerAndIgnoresNull() {
        List<String> got = new ArrayList<>();
        SudLogger.setLogger(new ISudLogger() {
            public void setLogLevel(int level) { got.add("level " + level); }
            public void log(int level, String tag, String msg) { got.add(level + " " + tag + " " + msg); }
            public void log(int level, String tag, String msg, Throwable tr) { got.add(level + " " + msg + " " + tr.getMessage()); }
        });
        // The null is ignored, so the custom logger stays in place.
        SudLogger.setLogger(null);
        SudLogger.setLogLevel(Log.ERROR);
        // Debug output still reaches the custom logger at level ERROR, so any filtering is left to
        // the logger itself. Nothing goes to Logcat under the tag.
        SudLogger.d("T", "m");
        SudLogger.w("T", "m", new RuntimeException("x"));
        assertEquals(List.of("level 6", Log.DEBUG + " T m", Log.WARN + " m x"), got);
        assertEquals(List.of(), logs("T"));
    }

    @Test
    public void fileLogGoesIntoTheConfiguredFolder() throws Exception {
        LogUtils.getConfig().dirName = "mine";
        LogUtils.file("Tag", "first");
        LogUtils.file("Tag", "second");
        // One line per call, in the form date, a 12-character time, "Tag: message". The second
        // line shows the file is appended to, not replaced.
        assertTrue(fileLog("mine").matches("\\d{4}-\\d\\d-\\d\\d [\\d:.]{12} Tag: first\n\\S+ \\S+ Tag: second\n"));

        Robolectric.buildService(SudUnityService.class).create();
        // Creating SudUnityService switches the log folder to "SudMGP" and writes its onCreate
        // entry there.
        assertEquals("SudMGP", LogUtils.getConfig().dirName);
        assertTrue(fileLog("SudMGP").endsWith(" SudUnityService: onCreate\n"));
    }

    @Test
    public void errorReporterWritesTheStackTraceToFileAndLogger() throws Exception {
        LogUtils.getConfig().dirName = "err";
        IllegalStateException e = new IllegalStateException("boom");
        String trace = LogUtils.getErrorInfo(e);
        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom\n\tat " + getClass().getName()));
        Sudwhile.ErrorReporter.report(e, new StringBuilder("failed:"), "Rep");
        // report adds the stack trace to the builder's text, then writes that text both to the
        // file and to the log at ERROR under the given tag.
        assertTrue(fileLog("err").endsWith(" Rep: failed:" + trace + "\n"));
        assertEquals(List.of(Log.ERROR + " failed:" + trace), logs("Rep"));
    }

    @Test
    public void missingCoreJarGivesNullVersionAndTheStartGoesOn() {
        String core = tmp.getPath();
        // The temp directory holds no core jar, so both version lookups return null.
        assertNull(UnityRealSudFSTAPPImpl.loadUnityVersion(core));
        assertNull(SudGameWrapper.dynamicUnityVersion(core));
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        GameInfo info = new GameInfo();
        info.etCorePath = core;

        Sudprotected.UnityPlayerHolder holder = Sudprotected.UnityPlayerHolder.sharedHolder;
        Sudprotected.UnityPlayerWrapper player = holder.unityPlayer;
        // The shared holder is static, so its player is saved here and restored once the
        // single-process game is destroyed.
        holder.unityPlayer = null;
        UnityRealSudFSTAPPImpl single = new UnityRealSudFSTAPPImpl(activity, 1L, null, new FrameLayout(activity), new GameHost(null));
        single.startGame(info, "games/1");
        assertEquals(core, shadowOf(activity).getNextStartedActivity().getStringExtra(SudUnityPlayerActivity.LIBRARY_PATH));
        single.destroyMG();
        // The listener is static and is cleared so later tests do not receive calls on it.
        SudUnityPlayerActivity.onUnityViewCreatedListener = null;
        holder.unityPlayer = player;

        FrameLayout layout = new FrameLayout(activity);
        SudGameWrapper multi = new SudGameWrapper(activity, 1L, null, layout, new GameHost(null));
        multi.startGame(info, "games/1");
        // The multi-process path adds a SudUnitySurfaceView to the given layout and keeps the core
        // path on its controller.
        assertTrue(layout.getChildAt(0) instanceof Sudsynchronized.SudUnitySurfaceView);
        assertEquals(core, multi.gameController.corePath);
        multi.destroyMG();
    }
}
