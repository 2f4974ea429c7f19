/*
 * Gives every SDK test a fresh start: the feed server is made on the first test and reused, the
 * controller's static fields and the view registry are put back, and a new activity gets the
 * server URL and a connected network. The helpers then wait on the main looper, read the log and
 * filter server events.
 */
package im.play.veedi.veedisdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.FeedServer;

/**
 * Starts the replacement server once, and sets the controller's static state back before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    static FeedServer server;
    Activity activity;
    int eventsBefore;

    @Before
    public void resetSdk() throws Exception {
        // Port 0 lets the system pick a free port; the server is never stopped here.
        if (server == null) {
            server = new FeedServer(0, Paths.get("stubs/server/games"));
        }
        // These fields are private, so reflection sets them.
        ReflectionHelpers.setStaticField(VeediController.class, "initialized", false);
        ReflectionHelpers.setStaticField(VeediController.class, "adIntervalMillis", -1L);
        ReflectionHelpers.setStaticField(VeediViewRegistry.class, "veediViews", null);
        VeediController.dataLoaded = false;
        VeediController.veediHidden = false;
        VeediController.adReady = false;
        VeediController.level = -1;
        VeediController.adType = "preroll";
        VeediController.adListener = null;
        VeediController.playerActivity = null;
        VeediController.invokeThreshold = 0;
        VeediController.noAdInvokeCount = 0;
        PlayerActivity.prerollPending = false;
        activity = Robolectric.buildActivity(Activity.class).create().get();
        setOnline(true);
        // Same prefs file and key the example game writes, so the SDK finds the URL on init.
        setBaseUrl("http://127.0.0.1:" + server.port() + "/mobile/v1.3");
        // Counts events so far; tracked only looks past this point.
        eventsBefore = server.events().size();
    }

    void setBaseUrl(String url) {
        activity.getSharedPreferences("VeediPrefs", Context.MODE_PRIVATE).edit().putString("base_url", url).commit();
    }

    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Inits as a game does and waits until the feed is loaded. */
    void initLoaded(int gameId, int developerId) throws InterruptedException {
        VeediSdk.initVeedi(activity, gameId, developerId);
        await(VeediSdk::isVeediReady);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s, each idling the main looper so posted callbacks
        // run while background threads work.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check, so a condition that never holds fails the test with this
        // message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", done.getAsBoolean());
    }

    static boolean logged(String part) {
        // Skips entries with no message, which would make contains throw.
        return ShadowLog.getLogsForTag(VeediController.TAG).stream().anyMatch(l -> l.msg != null && l.msg.contains(part));
    }

    /** True once the server got this event since the test began. */
    boolean tracked(String event) {
        List<String> events = server.events();
        // The trailing & keeps a short event name from matching a longer one that starts the same;
        // EventTracker always puts &key after the event.
        return events.subList(eventsBefore, events.size()).stream().anyMatch(q -> q.contains("event=" + event + "&"));
    }
}
