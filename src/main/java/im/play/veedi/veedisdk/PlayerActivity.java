/*
 * Registers itself with the controller, makes a JavaScript-enabled WebView the controller's shared
 * webView, and loads the player page for the current level; the two ad methods later call script
 * functions in that page.
 */
package im.play.veedi.veedisdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the player page of the chosen level; ad breaks are handed to the page's script.
 */
public class PlayerActivity extends Activity {

    public static boolean prerollPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VeediController.setPlayerActivity(this);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        VeediController.webView = webView;
        setContentView(webView);
        // VeediController.settings must be loaded before this activity starts, as the page id
        // comes from it.
        webView.loadUrl(VeediController.baseUrl + "/player/index.php?id=" + VeediController.settings.getServerId()
                + "&level=" + VeediController.level + VeediController.getLanguageParam());
    }

    public void showAdBreak(String adType) {
        VeediController.webView.loadUrl("javascript:showAdBreak('" + adType + "')");
    }

    public void showMidrollAd() {
        VeediController.webView.loadUrl("javascript:showMidrollAd()");
    }
}
