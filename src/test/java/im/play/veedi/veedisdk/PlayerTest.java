/*
 * Checks the player path and everything the game sees: the checks before the player starts, how
 * views follow init and detach, where each ad type ends, the fallback with no loaded ad, load
 * retries and the listener callbacks. Ads come from the InterstitialAd stub, which loads at once
 * and closes as soon as shown.
 */
package im.play.veedi.veedisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The player, the views, the ads and the game's callbacks. */
public class PlayerTest extends SdkTestBase {

    /**
     * Records each callback as text, in the order it arrives, so tests compare whole sequences.
     */
    final List<String> calls = new ArrayList<>();
    final AdEventListener recorder = new AdEventListener() {
        public void onAdFinished() { calls.add("adFinished"); }
        public void onLevelStarted(int levelNumber) { calls.add("started " + levelNumber); }
        public void onError(String error) { calls.add("error " + error); }
        public void onLevelEnded(int levelNumber) { calls.add("ended " + levelNumber); }
    };

    PlayerActivity openPlayer() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // create() alone runs onCreate, which loads the player page into the shared webView.
        return Robolectric.buildActivity(PlayerActivity.class, started).create().get();
    }

    String lastPage() {
        return shadowOf(VeediController.webView).getLastLoadedUrl();
    }

    @Test
    public void startPlayerActivityChecksNetworkAndLevel() throws Exception {
        // Before the feed loads this neither starts anything nor throws.
        VeediSdk.startPlayerActivity(activity, 1); // not loaded: nothing starts
        assertNull(shadowOf(activity).getNextStartedActivity());
        initLoaded(9, 5);
        assertThrows(LevelException.class, () -> VeediSdk.startPlayerActivity(activity, 7));
        VeediSdk.startPlayerActivity(activity, 3);
        openPlayer();
        // The exact URL: id=9 from getServerId, level 3, and nothing after it in this setup.
        assertEquals(VeediController.baseUrl + "/player/index.php?id=9&level=3", lastPage());
        setOnline(false);
        // The network check fails even for a valid level once offline.
        assertThrows(NetworkException.class, () -> VeediSdk.startPlayerActivity(activity, 3));
    }

    @Test
    public void viewsFollowInitAndAClickOpensThePlayer() throws Exception {
        // FeedServer sends an empty body for a game it has no file for.
        VeediSdk.initVeedi(activity, 404, 5); // no such game: empty reply
        VeediView view = new VeediView(activity);
        assertEquals(activity.getString(R.string.veedi_button), view.getText().toString());
        await(() -> view.getVisibility() == View.INVISIBLE);
        // The feed never loaded, so the click is ignored.
        view.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        initLoaded(9, 5);
        await(() -> view.getVisibility() == View.VISIBLE);
        VeediController.setLevel(2);
        view.performClick();
        openPlayer();
        assertTrue(lastPage().endsWith("&level=2"));

        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        VeediView gone = new VeediView(closed.get());
        closed.get().setContentView(gone);
        // Destroying detaches the view, which drops it from the registry.
        closed.destroy(); // a destroyed screen's view no longer follows hide and show
        VeediViewRegistry.hideAllViews();
        await(() -> view.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, gone.getVisibility());
    }

    @Test
    public void showAdEndsWhereEachAdTypeSays() throws Exception {
        initLoaded(9, 5);
        // Waits for the stub's onAdLoaded to reach the controller before showing.
        await(VeediController::isAdLoaded);
        VeediController.adListener = recorder;
        VeediSdk.startPlayerActivity(activity, 1);
        openPlayer();

        VeediController.adType = "preroll";
        VeediController.showAd();
        // A preroll marks prerollPending and hands the break to the page's script.
        await(() -> PlayerActivity.prerollPending);
        assertEquals("javascript:showAdBreak('preroll')", lastPage());
        await(() -> tracked("ADMOBprerollStarted"));

        // The stub calls onAdClosed as soon as show runs, so this waits only for the new load.
        await(VeediController::isAdLoaded); // reloaded when the ad closed
        VeediController.adType = "midroll";
        VeediController.showAd();
        await(() -> "javascript:showMidrollAd()".equals(lastPage()));

        await(VeediController::isAdLoaded);
        VeediController.adType = "postroll";
        VeediController.showAd();
        // A postroll ends in the game's onAdFinished rather than in the page.
        await(() -> calls.contains("adFinished"));
    }

    @Test
    public void showAdWithoutALoadedAdFallsBack() throws Exception {
        initLoaded(12, 7); // no ad unit id: nothing loads
        VeediController.adListener = recorder;
        VeediSdk.startPlayerActivity(activity, 1);
        openPlayer();
        VeediController.adType = "midroll";
        VeediController.showAd();
        // Checked at once without await: the fallback loads the page in the same call.
        assertEquals("javascript:showMidrollAd()", lastPage());
        VeediController.adType = "postroll";
        VeediController.showAd();
        // Only the postroll reached the listener; the midroll fallback calls none.
        assertEquals(List.of("adFinished"), calls);
    }

    @Test
    public void failedLoadRetriesAfter20SecondsOnNetworkErrorOrNoFill() throws Exception {
        initLoaded(9, 5);
        AdListener first = VeediController.interstitialAd.getAdListener();
        first.onAdFailedToLoad(1); // invalid request: no retry
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The same listener after 20 s shows no new load was made.
        assertSame(first, VeediController.interstitialAd.getAdListener());

        first.onAdFailedToLoad(3);
        // At 19 s nothing has reloaded; one more second reaches 20 s and a different listener is
        // then in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertSame(first, VeediController.interstitialAd.getAdListener());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(first, VeediController.interstitialAd.getAdListener());
        await(() -> tracked("ADMOBAdFailedToLoadNoFill") && tracked("AdmobAdLoadRetry"));
    }

    @Test
    public void gameCallbacksReachTheListener() {
        VeediController.notifyAdFinished(); // none set: nothing happens
        VeediController.adListener = recorder;
        VeediController.notifyAdFinished();
        VeediController.notifyLevelStarted(2);
        VeediController.notifyLevelEnded(2);
        VeediController.notifyError("no video");
        // The listener gets each call once, in call order, with its arguments.
        assertEquals(List.of("adFinished", "started 2", "ended 2", "error no video"), calls);
    }
}
