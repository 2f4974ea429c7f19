/*
 * Holds one game's feed values through plain getters and setters; nothing here checks or converts
 * them, so a value is as the parser set it. getServerId, the id the player page is loaded with, is
 * the game id, and the ad time rules hang on apiAuthorized through isAdTimeEnabled.
 */
package im.play.veedi.veedisdk.model;

import org.json.JSONArray;

/**
 * The game's settings as the feed sends them.
 */
public class GameSettings {

    private int developerId;
    private int gameId;
    private String orientation;
    private int debugState;
    private boolean videoAutoplay;
    private String adUnitId;
    private int levelCount;
    /**
     * The level list as received; game 9's feed gives six entries, and levels 1 to 6 are then the
     * valid ones.
     */
    private JSONArray levels;
    private boolean prerollEnabled;
    private boolean postrollEnabled;
    private String name;
    private String developerName;
    private String titleSeo;
    private boolean apiAuthorized;
    /**
     * Minutes between ads, returned unchanged; the controller's interval is in milliseconds, so 5
     * here gives 300000.
     */
    private int adsTimeInterval;
    /**
     * No setter exists for these two, so every instance keeps these values.
     */
    private String projectId = "veedi";
    private String trackingKey = "android";

    public int getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(int developerId) {
        this.developerId = developerId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    /**
     * The feed is asked for the game's record; its developer_id is checked afterwards.
     */
    public int getServerId() {
        // Same value as getGameId; game 9's player page is loaded with id=9.
        return gameId;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setDebugState(int debugState) {
        this.debugState = debugState;
    }

    public void setVideoAutoplay(boolean videoAutoplay) {
        this.videoAutoplay = videoAutoplay;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    public JSONArray getLevels() {
        return levels;
    }

    public void setLevels(JSONArray levels) {
        this.levels = levels;
    }

    public boolean isPrerollEnabled() {
        return prerollEnabled;
    }

    public void setPrerollEnabled(boolean prerollEnabled) {
        this.prerollEnabled = prerollEnabled;
    }

    public boolean isPostrollEnabled() {
        return postrollEnabled;
    }

    public void setPostrollEnabled(boolean postrollEnabled) {
        this.postrollEnabled = postrollEnabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    public void setTitleSeo(String titleSeo) {
        this.titleSeo = titleSeo;
    }

    public void setApiAuthorized(boolean apiAuthorized) {
        this.apiAuthorized = apiAuthorized;
    }

    /**
     * The time and pacing rules apply only to games that the feed authorizes.
     */
    public boolean isAdTimeEnabled() {
        // Returns apiAuthorized; with it false, as for game 9, the pacing checks pass even right
        // after an ad.
        return apiAuthorized;
    }

    public void setAdsTimeInterval(int adsTimeInterval) {
        this.adsTimeInterval = adsTimeInterval;
    }

    public int getAdIntervalMinutes() {
        return adsTimeInterval;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTrackingKey() {
        return trackingKey;
    }
}
