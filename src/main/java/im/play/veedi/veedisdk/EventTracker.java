/*
 * Builds a GET to Track.php with game, project, event, key and device id, and sends it on an
 * AsyncTask thread so the caller never waits; the reply body is closed unread. Also keeps a
 * per-install random id in the VeediPrefs prefs. The constructor must run first, as getFallbackId
 * reads the context it stores.
 */
package im.play.veedi.veedisdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends events to the tracking endpoint off the main thread. A failed send is only logged.
 */
public class EventTracker {

    /**
     * Static and shared by all instances; the last constructor call wins.
     */
    private static Context appContext;

    public EventTracker(Context baseContext){
        appContext = baseContext;
    }

    public static void track(final int gameId, final String projectId, final String event, final String trackingKey){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // device_id comes last, so the query always ends with it; every value but the
                    // game id is URL-encoded.
                    String trackUrl = VeediController.baseUrl + "/player/server/Track.php?game_id=" + gameId
                            + "&project_id=" + URLEncoder.encode(projectId, "UTF-8")
                            + "&event=" + URLEncoder.encode(event, "UTF-8")
                            + "&key=" + URLEncoder.encode(trackingKey, "UTF-8")
                            + "&device_id=" + URLEncoder.encode(VeediController.getDeviceId(), "UTF-8");
                    HttpClient httpclient = new DefaultHttpClient();
                    httpclient.execute(new HttpGet(trackUrl)).getEntity().getContent().close();
                } catch (Exception e) {
                    // Any failure, a network error or a null value passed to encode alike, ends
                    // here; the event is dropped, not retried.
                    Log.w(VeediController.TAG, "Event not sent: " + event + " " + e.getMessage());
                }
            }
        });
    }

    /**
     * An id made once for this install and kept in the prefs, for devices whose serial can't be read.
     * Synchronized, as events are built on background threads while the game may ask too.
     */
    public static synchronized String getFallbackId(){
        SharedPreferences prefs = appContext.getSharedPreferences("VeediPrefs", Context.MODE_PRIVATE);
        String id = prefs.getString("fallback_id", null);
        if(id == null){
            id = UUID.randomUUID().toString();
            prefs.edit().putString("fallback_id", id).apply();
        }
        return id;
    }
}
