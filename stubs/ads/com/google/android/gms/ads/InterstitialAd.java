// Stand-in for the interstitial ad service (the ad service is not rebuilt here): a load marks an
// ad loaded at once, and showing it counts as shown and dismissed. Callbacks go to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Here a load always succeeds at once without a request, unlike the real ad, which loads over
     * the network and may fail.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
        post(false);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            post(true);
        }
    }

    private void post(final boolean closed) {
        final AdListener listener = adListener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (closed) {
                    listener.onAdClosed();
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
