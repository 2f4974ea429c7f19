/*
 * Sets up the SDK once per process: the constructor loads persisted counters, creates the view
 * registry and game settings, checks network and API level, then starts an asynchronous server
 * fetch whose JSON fills GameSettings, shows or hides registered views and configures an
 * interstitial ad. All state is static, so the entry points, the player activity and the ad
 * callbacks read and write the same fields. Because initialized becomes true only at the end of a
 * successful parse, any later constructor call repeats the whole setup until one parse succeeds.
 * Invocation counters and the last ad time persist in SharedPreferences, while a level counter
 * lives in a cache file.
 */
package im.play.veedi.veedisdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import im.play.veedi.veedisdk.model.GameSettings;

public class VeediController {

    /**
     * Gets its ids in the constructor and the rest from the server response; static helpers such
     * as canShowAd and areAdsEnabled dereference it, so they need the constructor to have run
     * first.
     */
    public static GameSettings settings;
    public static Context appContext;
    public static PlayerActivity playerActivity;
    /**
     * Built in configureAds and reused by every loadAd call and by the reload in onAdClosed.
     */
    private static AdRequest adRequest;
    /**
     * Guards the constructor body; only parseSettings sets it, after every setting was read and
     * ads were configured.
     */
    private static boolean initialized = false;
    public static WebView webView;
    private static File levelFile;
    /**
     * Stays -1 until setLevel accepts or replaces a value.
     */
    public static int level = -1;
    public static AdEventListener adListener;
    public static InterstitialAd interstitialAd;
    /**
     * Callers set this to "preroll", "midroll" or "postroll" before showAd; both showAd and
     * onAdClosed branch on it.
     */
    public static String adType = "preroll";
    private static long initTimeMillis;
    EventTracker eventTracker;
    /**
     * registerView reads this so that a view added after a failed load starts invisible.
     */
    public static boolean veediHidden = false;
    public static boolean preloaded = false;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * True when loadAd issued its request without an exception, not when an ad has arrived;
     * isAdLoaded also asks the interstitial itself.
     */
    public static boolean adReady = false;
    /**
     * Set true only after a full parse; setLevel and the SDK readiness check depend on it.
     */
    public static boolean dataLoaded = false;
    public static String TAG = "Veedi";
    public static String baseUrl;
    /**
     * Read by areAdsEnabled only when ad time is enabled in the settings.
     */
    private static boolean adsEnabled = true;
    public static String version = "1.3";
    public static int invokeCount = 0;
    /**
     * Compared with invokeCount in isInvokeThresholdReached; with 0, any non-negative count
     * reaches it.
     */
    public static int invokeThreshold = 0;
    private static boolean prerollAllowed = true;
    private static boolean midrollAllowed = true;
    private static boolean postrollAllowed = true;
    /**
     * With this starting value of -1, any non-negative noAdInvokeCount reaches the limit in
     * isNoAdLimitReached.
     */
    private static int maxNoAdInvocations = -1;
    public static int noAdInvokeCount = 0;
    public static String noAdsCounterKey = "no_ads_invokation_counter";
    /**
     * Replaced by updateAdInterval; parseSettings first sets it from -1 minutes, giving -60000.
     */
    private static long adIntervalMillis = -1L;
    public static long lastAdShownTime = 0;
    public static String lastAdShownKey = "last_ad_shown_time";
    /**
     * When false and ad time is enabled, canShowAd refuses every ad regardless of elapsed time.
     */
    public static boolean timeCheckEnabled = true;
    private static String sessionId = "";
    private static String language = "";


    /**
     * Every call made while initialized is false runs the full setup again, including the retry
     * created by the offline timer below.
     */
    public VeediController(Context baseContext, int gameId,int developerId){
        if(!initialized){
            appContext = baseContext;//TODO check appContext!!
            // Must precede loadInvokeCount and the base URL read, since both read prefs.
            prefs = appContext.getSharedPreferences("VeediPrefs",Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            invokeCount = loadInvokeCount();
            VeediController.baseUrl = prefs.getString("base_url", "https://www.adplayer.example/mobile/v"+version);

            Log.i(TAG, "Starting veedi init, Version: "+ version);
            // Creating the registry stores the context its main-thread posts need, so this must
            // come before any hideAllViews or showAllViews call below.
            new VeediViewRegistry(baseContext);
            settings = new GameSettings();
            // Only when both ids are zero are the fallback ids used; a single zero id is kept as
            // given.
            if(gameId == 0 && developerId == 0){//default ids when none are given
                developerId = 5;
                gameId = 9;
            }

            settings.setDeveloperId(developerId);
            settings.setGameId(gameId);

            // Execution does not return here, so on a supported API level the server fetch below
            // is still attempted while the retry timer runs.
            if(!isNetworkAvailable(baseContext)){//no network connection at the moment.
                Log.i(TAG,"No network connection, will try to recover in 15 seconds");
                VeediView.setVeediInitStatus(false);
                VeediViewRegistry.hideAllViews();
                veediHidden=true;
                // gameId and developerId may be reassigned above and so are not effectively final;
                // the anonymous timer needs these copies.
                final int self_game_id = gameId;
                final int self_developer_id = developerId;
                //try to setup veedi in some time
              CountDownTimer countDownToReload = new CountDownTimer(15000, 10000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Log.i(TAG, "Trying to reload veedi settings");
                    new VeediController(baseContext, self_game_id, self_developer_id);
                }

                }.start();


            }

            // JELLY_BEAN is API 16, so API 17 and above take the else branch and load data.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                Log.i(TAG,"error: Veedi support devices api 17 and above, video will not play");
                dataLoaded = false;
                VeediView.setVeediInitStatus(false);
                VeediViewRegistry.hideAllViews();
            }
            else {
                initTimeMillis = System.currentTimeMillis();
                appContext = baseContext;
                interstitialAd = new InterstitialAd(baseContext);
                // Created before the fetch because parseSettings tracks the app start through it.
                eventTracker = new EventTracker(baseContext);
                // The URL is built from settings.getServerId(), not from these two arguments.
                requestServerData(gameId, developerId);
            }
        }
    }

    public static void setPlayerActivity(PlayerActivity playerActivity) {
        VeediController.playerActivity = playerActivity;
    }

    /**
     * Non-static inner class so parseSettings can reach the controller's eventTracker;
     * doInBackground runs off the main thread and onPostExecute hands the body to parseSettings on
     * the main thread.
     */
    private class ServerFetchTask extends AsyncTask<String,String,String> {

        String url;

        ServerFetchTask(String url){
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * The body is read line by line into one string; an IOException yields "", which
         * parseSettings treats as no data, and a null stream yields a non-JSON text that makes the
         * JSON parse throw into the catch.
         */
        protected String doInBackground(String... urls) {

            String result;

            HttpClient httpclient = new DefaultHttpClient();
            try {
                InputStream in = httpclient.execute(new HttpGet(this.url)).getEntity().getContent();
                if (in != null) {
                    result = readStream(in);
                }
                else{
                    result = "Did not work!";
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,e.getMessage());
                result = "";
            }

            return result;
        }

        protected void onProgressUpdate(String... progress) {
        }

        protected void onPostExecute(String result) {
            parseSettings(result);
        }

        /**
         * Any JSON error, such as a missing required key or a wrong type, lands in the catch,
         * which hides the views as a failed load does. dataLoaded is not set to true.
         */
        protected void parseSettings(String res) {
            try{
                if(res != null && !res.equals("")){
                    // Cleared before parsing; the catch sets it back to true, while the developer
                    // id mismatch below returns with it still false.
                    VeediController.veediHidden = false;

                    JSONObject result = new JSONObject(res);
                    // The id arrives as a string and is parsed to int; on a mismatch the method
                    // returns before views are touched, so initialized stays false.
                    if(result.has("developer_id")){
                        int developerId = Integer.valueOf(result.getString("developer_id"));
                        if(developerId != VeediController.settings.getDeveloperId()){
                            Log.e(TAG,"Supplied Developer id and game prefrences dont match, check that you passed the right developer id");
                            dataLoaded = false;
                            return;
                        }
                    }

                    settings.setOrientation(result.getString("orientation"));
                    settings.setDebugState(result.getInt("debug_state"));
                    settings.setVideoAutoplay(result.getBoolean("video_autoplay"));
                    if(result.has("ad_id")) {
                        settings.setAdUnitId(result.getString("ad_id"));
                    }
                    else {
                        Log.w(TAG,"admob ad unit id is missing! ads will not show!");
                    }
                    // Stored as one less than the array length, for example 5 entries give 4,
                    // while setLevel accepts values up to the full length, 5.
                    settings.setLevelCount(result.getJSONArray("levels").length() - 1);
                    settings.setLevels(result.getJSONArray("levels"));
                    settings.setPrerollEnabled(result.getBoolean("preroll"));
                    settings.setPostrollEnabled(result.getBoolean("postroll"));
                    settings.setName(result.getString("name"));
                    settings.setDeveloperName(result.getString("developer_name"));

                    if(result.has("title_seo")) {
                        settings.setTitleSeo(result.getString("title_seo"));
                    }
                    else{
                        // Fallback title is "UnSet_" followed by the developer name.
                        settings.setTitleSeo("UnSet_"+result.getString("developer_name"));
                    }
                    // Resets the interval to -60000 ms and reloads the persisted last ad time;
                    // with a negative interval the time test in canShowAd passes for any elapsed
                    // time above -60000 ms.
                    updateAdInterval(-1);

                    if(result.has("api_authorized\u200b_a")){
                        settings.setApiAuthorized(result.getBoolean("api_authorized\u200b_a"));
                        // The interval is stored whenever present, but updateAdInterval is applied
                        // only for a positive value; zero keeps the reset interval from the line
                        // above.
                        if(settings.isAdTimeEnabled() && result.has("ads_time_interval_a")){
                            settings.setAdsTimeInterval(result.getInt("ads_time_interval_a"));
                            if(result.getInt("ads_time_interval_a")>0){//if zero dont change ads time interval although there is time constraints
                                updateAdInterval(settings.getAdIntervalMinutes());
                            }
                        }
                    }
                    else{
                        settings.setApiAuthorized(false);
                    }
                    getDeviceId();
                    eventTracker.track(settings.getGameId(), settings.getProjectId(), "appStarted",settings.getTrackingKey());
                    // dataLoaded and the visible views come before configureAds, and initialized
                    // comes last, so an exception anywhere above leaves initialized false and
                    // allows a later retry.
                    dataLoaded = true;
                    VeediView.setVeediInitStatus(true);
                    VeediViewRegistry.showAllViews();
                    Log.i(TAG,"Data received from server");

                    configureAds(appContext);
                    initialized = true;
                    Log.i(TAG,"init Success");

                }
                else{
                    Log.e(TAG, "readGamePreferences json in null!: ");
                    Log.w(TAG,"Unable to read veedi prefrences (check game and developer id)");
                    VeediView.setVeediInitStatus(false);
                    VeediViewRegistry.hideAllViews();
                }
            }catch(Exception e){
                Log.e(TAG,e.getMessage());
                VeediView.setVeediInitStatus(false);
                VeediViewRegistry.hideAllViews();
                VeediController.veediHidden = true;
            }
        }

    }

    private boolean requestServerData(int gameId, int developerId){
        Log.i(TAG,"making server call");
        // Relative path appended to baseUrl, which comes from the "base_url" preference when set.
        String serverUrl = VeediController.baseUrl+"/player/server/Feed.php?id="+settings.getServerId();
        new ServerFetchTask(serverUrl).execute();
        // The boolean carries no outcome; success or failure shows only through dataLoaded and
        // view visibility after parseSettings runs.
        return true;//always return true as we are making an asynctask the status response is returned through the listener callback and not through the return statement
    }

    /**
     * Joins all lines without separators, so line breaks in the response are dropped before JSON
     * parsing.
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String result = "";

        String line;
        while((line = reader.readLine()) != null)
        {
            result += line;
        }

        in.close();
        return result;

    }

    /**
     * Does nothing when the ad unit id is null or empty, leaving adReady as it was; the return
     * value is true in both cases.
     */
    private boolean configureAds(Context context){
        if(settings.getAdUnitId() != null && !settings.getAdUnitId().equals("")){
            try {
                adRequest = new AdRequest.Builder().build();
                interstitialAd.setAdUnitId(settings.getAdUnitId());
                adReady = loadAd();
            }catch(Exception e){
                adReady = false;
                Log.d(TAG, "Exception loading admob add " + e.getMessage());

            }

        }
        return true;
    }

    /**
     * Installs a fresh listener on each call, then requests an ad; the result is true when the
     * request was issued without an exception, since loading itself finishes later in the
     * callbacks.
     */
    static public boolean loadAd(){
        boolean requestSucceded = false;
        try {
            interstitialAd.setAdListener(new AdListener() {
                String status = "";

                @Override
                public void onAdClosed() {
                    // Requests the next ad right after one closes so that a following showAd can
                    // find a loaded ad.
                    interstitialAd.loadAd(adRequest);

                    // A closed preroll ad marks the preroll as pending when preroll is enabled,
                    // and calls showAdBreak only when postroll is enabled as well.
                    if (VeediController.adType.equals("preroll")) {
                        if(settings.isPrerollEnabled()){
                            PlayerActivity.prerollPending = true;
                            if(settings.isPostrollEnabled()){
                                playerActivity.showAdBreak("preroll");
                            }
                        }

                    } else if (VeediController.adType.equals("midroll")) {
                        playerActivity.showMidrollAd();

                    } else if (VeediController.adType.equals("postroll")) {
                        // Without a registered listener a closed postroll ad resets no flags and
                        // notifies no one.
                        if(adListener != null){
                            resetAdFlags();
                            adListener.onAdFinished();
                        }
                    }
                }

                @Override
                public void onAdLoaded() {
                    EventTracker.track(settings.getGameId(), settings.getProjectId(), "ADMOBadLoaded",settings.getTrackingKey());
                    status = "adLoaded";

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // For example errorCode 3 gives the message "no fill" and the tracked event
                    // "ADMOBAdFailedToLoadNoFill".
                    String errorMessage = "Failed to load add : " + errorMessage(errorCode);
                    Log.w(TAG,"Admob load failed: " + errorMessage);
                    status = "ADMOBAdFailedToLoad";
                    status += errorCodeName(errorCode);
                    EventTracker.track(settings.getGameId(), settings.getProjectId(), status,settings.getTrackingKey());
                    // 2 = network error, 3 = no fill
                    if(errorCode == 2 || errorCode == 3){
                        Log.i(TAG,"Will try to reload ad in 20 seconds");
                        CountDownTimer tryReload = new CountDownTimer(20000, 10000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                EventTracker.track(settings.getGameId(), settings.getProjectId(), "AdmobAdLoadRetry", settings.getTrackingKey());
                                loadAd();
                            }

                        }.start();
                    }
                }
            });
            interstitialAd.loadAd(adRequest);
            requestSucceded = true;
        }
        catch(Exception e){
            Log.d(TAG,"Admob load exception: "+e.getMessage());
            e.printStackTrace();
        }
       return requestSucceded;
    }

    /**
     * Codes outside 0 to 3 keep the "unknown error" text.
     */
    private static String errorMessage(int errorCode) {

        String errorMessage = "unknown error";

        switch (errorCode) {
            case 0:
                errorMessage = "internal error";
                break;
            case 1:
                errorMessage = "invalid request";
                break;
            case 2:
                errorMessage = "network Error";
                break;
            case 3:
                errorMessage = "no fill";
                break;
        }

        return errorMessage;
    }

    static public int resetLevelCounter(Context ctx){
        //
        // resets the level  counter to 0
        //

        int levelCounter = 0;
        saveLevelCounter(ctx,levelCounter);

        return levelCounter;
    }

    /**
     * Any method value other than -1 or 0 writes 0 as well; for example a file holding "3" with -1
     * writes and returns 4. The return inside finally makes the method return even after an
     * IOException.
     */
    private static int saveLevelCounter(Context ctx,int method){
        // run with -1 to only increase the level counter by 1
        // or 0 to set it at 0
        // return will be the level counter value (after updating)

        int levelCounter = 0;

        File ourCacheDir = ctx.getCacheDir();

        levelFile = new File(ourCacheDir.getPath()+"/wpta_temp_file.txt"); //TODO change to read from cookies

        if (!levelFile.exists()) {
            try {
                levelFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            switch (method){
                case -1:
                    levelCounter = readLevelCounter(ctx) + 1;
                    break;
                case 0:
                    levelCounter = 0;
                    break;
            }
            FileWriter writer = new FileWriter(levelFile);
            writer.write(String.valueOf(levelCounter));
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            return levelCounter;
        }
    }

    /**
     * A missing file, an empty file or non-numeric text each give 0; lines are joined before
     * parsing, so a file with lines "1" and "2" reads as 12.
     */
    static public int readLevelCounter(Context ctx){
        //
        // counts how many times the game ran
        // for use as the level number of the next
        // run.
        //

        int levelCounter = 0;

        File ourCacheDir = ctx.getCacheDir();

        levelFile = new File(ourCacheDir.getPath()+"/wpta_temp_file.txt"); //TODO change to read from cookie FIX
        try {
            try {
                FileInputStream fRead = new FileInputStream(levelFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fRead));
                StringBuilder out = new StringBuilder();

                String line;
                try{
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                    }
                }catch(IOException e){

                }

                if(!out.toString().equals("")) {
                    try {
                        levelCounter = Integer.parseInt(out.toString());
                    } catch (NumberFormatException e) {
                        levelCounter = 0;
                    }
                }
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        catch (Throwable e){

        }

        return levelCounter;
    }

    public static boolean isNetworkAvailable(Context ctx){
        final ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable = false;
        // A network that is still connecting also counts as available.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // Network is present and connected
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * When ads are enabled: a midroll with no loaded ad goes to the player; a loaded ad of any
     * type is tracked and shown, finishing later in onAdClosed; a preroll or postroll without an
     * ad resets the flags, and a postroll also notifies the listener. When ads are disabled the
     * flags are reset and midroll or postroll completion is handed on directly.
     */
    public static void showAd(){
        if(areAdsEnabled()){
            boolean adLoaded = isAdLoaded();
            if(!adLoaded && adType.equals("midroll")){
                playerActivity.showMidrollAd(); //no loaded admob ad, let the player handle the midroll
            }
            else {
                if (adLoaded) {
                    EventTracker.track(settings.getGameId(), settings.getProjectId(), "ADMOB"+adType+"Started",settings.getTrackingKey());
                    interstitialAd.show();
                } else {//no loaded ad for preroll or postroll
                    if(adType.equals("postroll") && adListener!= null){
                        adListener.onAdFinished();
                    }
                    resetAdFlags();
                }
            }

            // adReady is false when configureAds never ran or a previous loadAd threw, so a new
            // request is issued.
            if(!adReady){
                Log.i(TAG,"admob: trying to reload ad");
                loadAd();
            }
        }
        else{
            VeediController.resetAdFlags();
            Log.i(TAG,"No ads set for speciffic user, ads will not show");
            if(adType.equals("midroll")){
                playerActivity.showMidrollAd();
            }
            else if(adType.equals("postroll") && adListener!= null){
                adListener.onAdFinished();
            }
        }

    }

    static public boolean isAdLoaded(){
        return adReady && interstitialAd.isLoaded();
    }

    /**
     * Accepted levels run from 1 to the size of the levels array; anything else, including 0
     * through the second branch, sets level to 1 and throws. For example with 7 levels,
     * setLevel(8) leaves level 1 and throws. Before data is loaded only an error is logged, level
     * is unchanged and nothing is thrown.
     */
    static public void setLevel(int level) throws LevelException {
        if(dataLoaded){
            if (level < 0){//level can't be negative
                Log.w(TAG, "game level cant be less then 1, setting to defualt level - 1");
                VeediController.level = 1;
                throw new LevelException("Your level should be more then 0");
            }
            else if(level <=0 || level > settings.getLevels().length()){
                VeediController.level = 1;
                Log.w(TAG, "Trying to set veedi with level "+level+" while max level received is "+settings.getLevels().length());
                throw new LevelException("Trying to set veedi with level " + level + " while max level received is "+settings.getLevels().length());
            }
            VeediController.level = level;
        }
        else{
            Log.e(TAG, "Veedi data not received properlly check your game and developer ids as well as your network connection");
        }

    }

    private static String errorCodeName(int errorCode) {

        // Codes outside 0 to 3 give an empty suffix, so the tracked event name is just the failure
        // prefix.
        return errorCode == 0 ? "InternalError" :
                errorCode == 1 ? "InvalidRequest" :
                        errorCode == 2 ? "NetworkError" :
                                errorCode == 3 ? "NoFill" :
                                        "";
    }

    /**
     * These notify methods do nothing when no listener has been set.
     */
    static public void notifyAdFinished(){
        if(adListener != null){
            adListener.onAdFinished();
        }
    }

    static public void notifyLevelStarted(int levelNumber){
        if(adListener != null){
            adListener.onLevelStarted(levelNumber);
        }
    }

    static public void notifyLevelEnded(int levelNumber){
        if(adListener != null){
            adListener.onLevelEnded(levelNumber);
        }
    }

    static public void notifyError(String error){
        if(adListener != null){
            adListener.onError(error);
        }
    }

    static public void incrementInvokeCounter(Context context){
        //incrase invock counter by 1
        if(prefs != null && prefsEditor != null) {
            // -99 marks a missing key, so the first call stores 1; later calls add one to the
            // stored value.
            int invokeCount = prefs.getInt("veedi_invoke_counter", -99);
            if(invokeCount == -99){
                invokeCount = 1;
            }
            else{
                invokeCount++;
            }
            VeediController.invokeCount = invokeCount;
            prefsEditor.putInt("veedi_invoke_counter",invokeCount);
            // apply writes to disk asynchronously, while the in-memory count is already updated.
            prefsEditor.apply();
        }
    }

    private int loadInvokeCount(){
        // Gives 0 when nothing has been stored yet.
        return prefs != null ? prefs.getInt("veedi_invoke_counter",0) : 0;
    }

    /**
     * Returns false if veedi shouldnt be invoked
     * @return boolean
     */
    static public boolean isInvokeThresholdReached(){
        // True when ad time is disabled or invokeCount has reached invokeThreshold; for example a
        // count of 2 against a threshold of 3 gives false.
        boolean isReached = true;
        if(!settings.isAdTimeEnabled() || invokeCount >= invokeThreshold){
            isReached = true;
        }
        else{
            isReached = false;
        }
        return isReached;
    }

    static public boolean isAdTypeAllowed(int adType){
        // 0 is preroll, 1 midroll and 2 postroll; any other code is reported as not allowed.
        boolean isAllowed = false;
        switch(adType){
            case 0:
                isAllowed = prerollAllowed;
                break;

            case 1:
                isAllowed = midrollAllowed;
                break;

            case 2:
                isAllowed = postrollAllowed;
                break;

        }

        return isAllowed;
    }

    static public void resetAdFlags(){
        postrollAllowed = true;
        prerollAllowed = true;
        midrollAllowed = true;
    }

    /**
     * Needs prefsEditor, so it may be called only after the constructor has run.
     */
    static public void resetNoAdCounter(){
        noAdInvokeCount = 0;
        //save to prefs
        prefsEditor.putInt(noAdsCounterKey,noAdInvokeCount);
        prefsEditor.apply();

    }

    /**
     * For example 5 minutes become 300000 ms; the last ad time is reread from preferences so that
     * canShowAd compares against the persisted value.
     */
    static public void updateAdInterval(int minutes){
        adIntervalMillis = minutesToMillis(minutes);
        lastAdShownTime = prefs.getLong(lastAdShownKey, 0);

    }

    static public long getAdInterval(){
        return adIntervalMillis;
    }

    static public void incrementNoAdCounter(){
        //incrase invock counter by 1

        Log.i(TAG,"Current invocations with no ads: "+(noAdInvokeCount+1));
        noAdInvokeCount++;
        //save to prefs
        prefsEditor.putInt(noAdsCounterKey,noAdInvokeCount);
        prefsEditor.apply();

    }

    /**
     * Returns false if veedi shouldnt be invoked
     * @return boolean
     */
    static public boolean isNoAdLimitReached(){
        // True when ad time is disabled or the persisted no-ad count has reached
        // maxNoAdInvocations.
        boolean isReached = true;
        if(!settings.isAdTimeEnabled() || noAdInvokeCount >= maxNoAdInvocations){
            isReached = true;
        }
        else{
            isReached = false;
        }
        return isReached;
    }

    /**
     * With ad time enabled, an ad needs the time check enabled and more than adIntervalMillis
     * elapsed. For example with a 300000 ms interval, last shown at 1000000 and now 1300000,
     * elapsed equals the interval and the ad is refused; one millisecond later it passes.
     */
    static public boolean canShowAd(){
        //check time constraints
        if(settings.isAdTimeEnabled()){
            if(!timeCheckEnabled){
                Log.i(TAG,"dont conform with time constraint");
                return false;
            }
            long currentTime = System.currentTimeMillis();
            if(elapsedMillis(lastAdShownTime,currentTime) <= adIntervalMillis){
                return false;
            }
        }
        return true;
    }

    /**
     * Persists first, then updates the in-memory value that canShowAd reads.
     */
    static public void saveLastAdShownTime(long ad_time){
        prefsEditor.putLong(lastAdShownKey,ad_time);
        prefsEditor.apply();
        lastAdShownTime = ad_time;
    }

    /**
     * Negative when timeA is later than timeB, and a negative result fails the canShowAd test
     * whenever the interval is not negative.
     */
    static public long elapsedMillis(long timeA,long timeB){
        return timeB - timeA;
    }

    static public long minutesToMillis(int minutes){
        // The long literal makes the multiplication long, so large minute values do not overflow
        // int arithmetic.
        return minutes * 60000L;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Gives an empty parameter when language is empty or encoding throws; otherwise the
     * URL-encoded language follows "&lan=".
     */
    public static String getLanguageParam() {
        String param = "";
        try {
            if (!language.isEmpty()) {
                param = "&lan=" + URLEncoder.encode(language,"UTF-8");
            }
        }catch (Exception e){

        }
        return param;
    }

    /**
     * With ad time disabled ads are always allowed; otherwise adsEnabled decides.
     */
    public static boolean areAdsEnabled(){
        if(!settings.isAdTimeEnabled()){
            return true;
        }
        return adsEnabled;
    }

    /**
     * The pseudonym is "35" followed by seven digits, each the length of a build field modulo 10,
     * so a 12-character model contributes 2. It is combined with the serial read by reflection
     * into a UUID from two hash codes; if any step throws, a fallback id from EventTracker
     * replaces the serial.
     */
    public static String getDeviceId(){
        String pseudonymId = "";
        String uuid = "";
        try{
            pseudonymId = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
            String serialNumber = Build.class.getField("SERIAL").get(null).toString();
            uuid = new UUID(pseudonymId.hashCode(), serialNumber.hashCode()).toString();
        }catch(Exception e){
            uuid = EventTracker.getFallbackId();
            uuid = new UUID(pseudonymId.hashCode(),uuid.hashCode()).toString();
        }
        return uuid;
    }
}
