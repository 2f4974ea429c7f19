/*
 * Shows how a game hosts the SDK: the server URL from the intent goes into the prefs, initVeedi
 * runs, a VeediView fills the screen, and a runnable polls the SDK until it is ready and then sets
 * level 2. The view's own click handler opens the player.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import im.play.veedi.veedisdk.LevelException;
import im.play.veedi.veedisdk.VeediController;
import im.play.veedi.veedisdk.VeediSdk;
import im.play.veedi.veedisdk.VeediView;

/**
 * An example game screen: points the SDK at the server named in the intent, inits it, shows a
 * VeediView, and sets the level once the settings are in. A click on the view opens the player.
 */
public class ExampleGameActivity extends Activity {

    VeediView veediView;
    private final Handler handler = new Handler();

    /**
     * Re-posts itself every 500 ms until the settings are in; a level the feed doesn't have is
     * only logged.
     */
    private final Runnable setLevelWhenReady = new Runnable() {
        @Override
        public void run() {
            if (!VeediSdk.isVeediReady()) {
                handler.postDelayed(this, 500);
                return;
            }
            try {
                VeediController.setLevel(2);
            } catch (LevelException e) {
                Log.w("ExampleGame", e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commit writes at once, so the URL is stored before initVeedi below.
        getSharedPreferences("VeediPrefs", MODE_PRIVATE).edit()
                .putString("base_url", getIntent().getStringExtra("base_url")).commit();
        VeediSdk.initVeedi(this, 9, 5); // before any VeediView is made
        veediView = new VeediView(this);
        setContentView(veediView);
        handler.post(setLevelWhenReady);
    }
}
