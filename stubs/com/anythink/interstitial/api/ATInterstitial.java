// Stand-in for the TopOn ad SDK (an ad service, not rebuilt here): an interstitial ad, which a
// show shows and closes at once.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdLoad;

public class ATInterstitial {
    private final AdLoad adLoad;
    private ATInterstitialListener listener;

    /**
     * placementId is ignored here; in the TopOn SDK it names the ad unit to load.
     */
    public ATInterstitial(Context context, String placementId) {
        adLoad = new AdLoad(context);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        adLoad.load(new AdLoad.Answer() {
            @Override
            public void onLoaded() {
                listener.onInterstitialAdLoaded();
            }

            @Override
            public void onFailed(AdError error) {
                listener.onInterstitialAdLoadFail(error);
            }
        });
    }

    public boolean isAdReady() {
        return adLoad.isReady();
    }

    public void show(Activity activity) {
        if (adLoad.take()) {
            ATAdInfo info = new ATAdInfo();
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdClose(info);
        }
    }
}
