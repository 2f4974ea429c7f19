/*
 * Runs the example end to end under Robolectric against a local FeedServer on a free port. It
 * waits for the level to reach 2, clicks the view, starts the PlayerActivity from the intent the
 * click recorded, and prints readiness, view state, the loaded page and the events the server
 * logged.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import im.play.veedi.veedisdk.PlayerActivity;
import im.play.veedi.veedisdk.VeediController;
import im.play.veedi.veedisdk.VeediSdk;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.FeedServer;

/**
 * The host's part under Robolectric: starts the replacement server, runs the example game screen,
 * clicks its view, opens the player it started, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        FeedServer server = new FeedServer(0, Paths.get("stubs/server/games"));
        Intent intent = new Intent().putExtra("base_url", "http://127.0.0.1:" + server.port() + "/mobile/v1.3");
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        // At most 100 rounds; each advances the main looper by 100 ms so the polling runnable
        // fires, and the real sleep gives the feed fetch time on its own thread.
        for (int i = 0; i < 100 && VeediController.level != 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("ready: " + VeediSdk.isVeediReady() + ", level: " + VeediController.level);
        System.out.println("view visible: " + (game.veediView.getVisibility() == View.VISIBLE) + ", text: " + game.veediView.getText());
        game.veediView.performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(PlayerActivity.class, started).setup();
        System.out.println("player page: " + shadowOf(VeediController.webView).getLastLoadedUrl());
        // Tracking runs on AsyncTask threads, so this pause lets their requests reach the server
        // before its log is read.
        Thread.sleep(500);
        System.out.println("events logged: " + server.events());
        server.stop();
    }
}
