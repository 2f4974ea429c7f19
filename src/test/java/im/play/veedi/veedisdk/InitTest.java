/*
 * Drives the SDK's startup against the local feed server and checks the state it leaves: which
 * feeds load, how levels are checked, the pacing counters and their prefs, the level counter file,
 * the device id and the events sent. Each test begins from the state SdkTestBase resets.
 */
package im.play.veedi.veedisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import server.FeedServer;

/** Init from the feed, level checks, pacing rules, level counter, ids, events. */
public class InitTest extends SdkTestBase {

    @Test
    public void initLoadsTheGameAndTracksAppStarted() throws Exception {
        initLoaded(0, 0); // the default game 9 of developer 5
        assertEquals(9, VeediController.settings.getGameId());
        // Game 9's feed holds six levels; the level checks below rely on that count.
        assertEquals(6, VeediController.settings.getLevels().length());
        await(() -> tracked("appStarted"));
        // device_id is the last parameter EventTracker adds, which is why endsWith works here.
        assertTrue(server.events().stream().anyMatch(q -> q.contains("game_id=9&") && q.endsWith("device_id=" + VeediController.getDeviceId())));
    }

    @Test
    public void levelChecksFollowTheLevelsReceived() throws Exception {
        // No exception either: the level stays at the -1 set in resetSdk.
        VeediController.setLevel(9); // before the feed loads: ignored
        assertEquals(-1, VeediController.level);
        assertFalse(VeediSdk.isLevelValid(1));
        initLoaded(9, 5);
        assertFalse(VeediSdk.isLevelValid(0));
        assertTrue(VeediSdk.isLevelValid(6));
        assertFalse(VeediSdk.isLevelValid(7));
        VeediController.setLevel(6);
        assertEquals(6, VeediController.level);
        assertThrows(LevelException.class, () -> VeediController.setLevel(7));
        // A rejected level still changes it, to 1.
        assertEquals(1, VeediController.level);
        assertThrows(LevelException.class, () -> VeediController.setLevel(-2));
    }

    @Test
    public void feedsThatDoNotLoad() throws Exception {
        // The feed for game 12 names developer 7, so asking with developer 5 is refused and
        // logged.
        VeediSdk.initVeedi(activity, 12, 5); // game 12 is developer 7's
        await(() -> logged("dont match"));
        assertFalse(VeediSdk.isVeediReady());

        // A copy of game 9's feed without orientation, served from a temp directory, shows that
        // key is required.
        JSONObject noOrientation = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/games/9.json"))));
        noOrientation.remove("orientation");
        Path dir = Files.createTempDirectory("games");
        Files.write(dir.resolve("9.json"), noOrientation.toString().getBytes());
        FeedServer other = new FeedServer(0, dir);
        try {
            // No /mobile/v1.3 prefix here; the server matches paths by their end, so both forms
            // work.
            setBaseUrl("http://127.0.0.1:" + other.port());
            VeediSdk.initVeedi(activity, 9, 5);
            await(() -> logged("No value for orientation"));
            assertFalse(VeediSdk.isVeediReady());
        } finally {
            other.stop();
        }
    }

    @Test
    public void offlineHidesViewsAndRetriesAfter15Seconds() throws Exception {
        int deadPort;
        // Opening and closing a socket on port 0 yields a free port with nothing listening, so the
        // fetch fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        setOnline(false);
        setBaseUrl("http://127.0.0.1:" + deadPort);
        VeediSdk.initVeedi(activity, 9, 5);
        VeediView view = new VeediView(activity);
        await(() -> logged("json in null"));
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertFalse(VeediSdk.isVeediReady());

        setOnline(true);
        setBaseUrl("http://127.0.0.1:" + server.port());
        // Advances the looper by 15 s so the retry runs; real threads then fetch the feed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(VeediSdk::isVeediReady);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void api16AndBelowIsNotSupported() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        VeediSdk.initVeedi(activity, 9, 5);
        VeediView view = new VeediView(activity);
        // Idles, waits, idles again so any late callbacks have run before the negatives are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VeediSdk.isVeediReady());
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(logged("api 17 and above"));
    }

    @Test
    public void adPacingRules() throws Exception {
        initLoaded(12, 7); // authorized, 5 minutes between ads
        // 5 minutes times 60000 ms.
        assertEquals(300000L, VeediController.getAdInterval());
        long now = System.currentTimeMillis();
        // 290 s ago is inside the 300 s interval, so no ad; 310 s ago is past it.
        VeediController.saveLastAdShownTime(now - 290000);
        assertFalse(VeediController.canShowAd());
        VeediController.saveLastAdShownTime(now - 310000);
        assertTrue(VeediController.canShowAd());

        VeediController.invokeThreshold = 2;
        VeediController.incrementInvokeCounter(activity);
        assertFalse(VeediController.isInvokeThresholdReached());
        VeediController.incrementInvokeCounter(activity);
        assertTrue(VeediController.isInvokeThresholdReached());

        // Private, so set by reflection; resetSdk doesn't restore it, hence the -1 written back at
        // the end.
        ReflectionHelpers.setStaticField(VeediController.class, "maxNoAdInvocations", 2);
        VeediController.incrementNoAdCounter();
        assertFalse(VeediController.isNoAdLimitReached());
        VeediController.incrementNoAdCounter();
        assertTrue(VeediController.isNoAdLimitReached());
        // The no-ad count is kept in the prefs, not only in memory.
        assertEquals(2, VeediController.prefs.getInt(VeediController.noAdsCounterKey, 0));
        VeediController.resetNoAdCounter();
        assertFalse(VeediController.isNoAdLimitReached());
        ReflectionHelpers.setStaticField(VeediController.class, "maxNoAdInvocations", -1);

        assertTrue(VeediController.areAdsEnabled());
        // Type 2 is allowed and type 3 not for game 12's settings.
        assertTrue(VeediController.isAdTypeAllowed(2));
        assertFalse(VeediController.isAdTypeAllowed(3));
    }

    @Test
    public void adRulesAreOffWithoutAuthorization() throws Exception {
        initLoaded(9, 5);
        // Game 9 isn't authorized, so the interval stays at -1 minute, -1 × 60000 ms.
        assertEquals(-60000L, VeediController.getAdInterval()); // the -1 minute default
        VeediController.saveLastAdShownTime(System.currentTimeMillis());
        VeediController.invokeThreshold = 5;
        assertTrue(VeediController.canShowAd());
        // Zero invocations against a threshold of 5 still pass, as the rules are off.
        assertTrue(VeediController.isInvokeThresholdReached());
    }

    @Test
    public void levelCounterFile() throws Exception {
        // Before the file exists the counter reads 0.
        assertEquals(0, VeediController.readLevelCounter(activity));
        File file = new File(activity.getCacheDir(), "wpta_temp_file.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("4");
        }
        assertEquals(4, VeediController.readLevelCounter(activity));
        // Reset returns the new value and writes it as text.
        assertEquals(0, VeediController.resetLevelCounter(activity));
        assertEquals("0", new String(Files.readAllBytes(file.toPath())));
        Files.write(file.toPath(), "four".getBytes());
        // Content that isn't a number reads as 0 rather than throwing.
        assertEquals(0, VeediController.readLevelCounter(activity));
    }

    @Test
    public void deviceIdFallsBackToAnIdKeptForTheInstall() throws Exception {
        initLoaded(9, 5);
        String serialId = VeediController.getDeviceId();
        assertEquals(serialId, VeediController.getDeviceId());
        // With no serial the id falls back to the one kept for the install, which stays the same
        // across calls.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", null);
        String fallbackId = VeediController.getDeviceId();
        assertNotEquals(serialId, fallbackId);
        assertEquals(fallbackId, VeediController.getDeviceId());
    }
}
