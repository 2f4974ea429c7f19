package im.play.veedi.veedisdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Veedi SDK entry points
 *
 */
public class VeediSdk {

    /**
     * Initialize SDK
     * @param developerId: the id of the developer
     * @param gameId: the id of the game
     * @param baseContext: the context
     */
    public static void initVeedi(Context baseContext,int gameId,int developerId) {
        // Logged before any checks, so it also appears for calls that later do nothing.
        Log.i(VeediController.TAG,"initVeedi called "+ gameId +" "+ developerId);
        // The constructor performs the whole init. Once a server load has succeeded, later calls
        // return without doing anything.
        new VeediController(baseContext,gameId,developerId);

    }

    /**
     * Start the Veedi player
     * @param level level
     * @param baseContext context
     */
    public static void startPlayerActivity(Context baseContext,int level) throws LevelException, NetworkException {
        Log.i(VeediController.TAG,"startPlayerActivity game level: " + level);
        // The network is checked first, so a NetworkException is thrown even when settings are
        // already loaded.
        if(!VeediController.isNetworkAvailable(baseContext)){
            Log.w(VeediController.TAG,"No internet connection veedi will not work");
            throw new NetworkException("No Network Exception - veedi will not work");
        }
        // When data is not loaded, nothing is thrown; the player is simply not started and only a
        // warning is logged.
        if(isVeediReady()) {
            VeediController.setLevel(level);//will check if level is valid
            Intent startPlayerActivityIntent = new Intent(baseContext, PlayerActivity.class);
            baseContext.startActivity(startPlayerActivityIntent);
        }
        else{
            Log.w(VeediController.TAG, "There were errors loading Veedi data, aborting player");

        }

    }

    /**
     * Check if veedi was properly initialized
     * @return boolean
     */
    public static boolean isVeediReady(){
        return VeediController.dataLoaded;
    }

    /**
     * Check if the level being run is valid
     * @param gameLevel level
     * @return boolean
     */
    public static boolean isLevelValid(int gameLevel){
        // Valid levels run from 1 to levels.length(). For example, with 5 server levels, 1–5 pass
        // and 0 or 6 fail. Returns false whenever data has not been loaded.
        boolean isValid = false;
        if(VeediController.dataLoaded && VeediController.settings.getLevels()!= null){
            if(gameLevel <= 0){
                Log.w(VeediController.TAG,"Cant run levels that are less then 1, min level that should be passed is 1 ");
            }
            else{
                if(gameLevel > VeediController.settings.getLevels().length()){
                    Log.e(VeediController.TAG, "Level "+gameLevel+ "unavailable! max level received from server is "+ VeediController.settings.getLevels().length());

                }
                else{
                    isValid = true;
                }
            }
        }
        else{
            Log.w(VeediController.TAG,"didnt receive proper data from server");
        }
        return isValid;
    }
}
