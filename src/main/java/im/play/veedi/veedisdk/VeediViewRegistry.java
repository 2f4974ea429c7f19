/*
 * Keeps a static list of player views so the controller can hide or show all of them at once after
 * a load fails or succeeds. Visibility changes are posted to the main looper of the stored
 * context, so calls made from timers or async callbacks are applied on the UI thread. The
 * constructor creates the list and must run before registerView, which does not check it for null;
 * a view registered while the controller marks the SDK hidden starts invisible.
 */
package im.play.veedi.veedisdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class VeediViewRegistry {

    /**
     * Created once; later constructor calls keep already registered views.
     */
    private static ArrayList<VeediView> veediViews;
    /**
     * Replaced on every construction; both posting methods use it to reach the main looper.
     */
    static Context appContext; //we need this to get the main UI therd and not the background thread

    VeediViewRegistry(Context baseContext){
        appContext = baseContext;
        if(veediViews == null){
            veediViews = new ArrayList<VeediView>();
        }
    }



    static public void registerView(VeediView veediView){
        if(VeediController.veediHidden){
            veediView.setVisibility(View.INVISIBLE);
        }
        veediViews.add(veediView);

    }

    /**
     * Drops one entry of the view, so that a view whose screen is gone is no longer kept or shown.
     */
    static public void unregisterView(VeediView veediView){
        if(veediViews != null){
            // Removes only the first matching entry, so a view registered twice stays listed once.
            veediViews.remove(veediView);
        }
    }

    static public void hideAllViews(){

        try {

            // A null context throws here, and the exception is caught and logged instead of
            // propagating.
            Handler mainHandler = new Handler(VeediViewRegistry.appContext.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The list is read when the runnable runs, so views registered after posting
                    // but before running are hidden too.
                    if(veediViews != null && veediViews.size() > 0){
                        for(VeediView v : veediViews){
                            if(v != null) {
                                v.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            };

            mainHandler.post(myRunnable);
        }
        catch (Exception e){
            Log.e(VeediController.TAG,"exception when making veedi invisible:"+e.getStackTrace());
        }
    }

    static public void showAllViews(){
        try {

            Handler mainHandler = new Handler(VeediViewRegistry.appContext.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    if(veediViews != null && veediViews.size() > 0){
                        // Like hideAllViews, the list is read when the posted runnable runs rather
                        // than when showAllViews is called.
                        for(VeediView vd: veediViews){
                            if(vd != null) {
                                vd.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
            };

            mainHandler.post(myRunnable);
        }
        catch (Exception e){
            Log.e(VeediController.TAG,"exception when making veedi visible:"+e.getStackTrace());
        }
    }
}
