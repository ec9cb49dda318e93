// Stand-in for the TopOn ad SDK (an ad service, not rebuilt here): a reward video ad, which a
// show plays through at once.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdLoad;

public class ATRewardVideoAd {
    private final AdLoad adLoad;
    private ATRewardVideoListener listener;

    /**
     * placementId is ignored here; in the TopOn SDK it names the ad unit to load.
     */
    public ATRewardVideoAd(Context context, String placementId) {
        adLoad = new AdLoad(context);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        adLoad.load(new AdLoad.Answer() {
            @Override
            public void onLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onFailed(AdError error) {
                listener.onRewardedVideoAdFailed(error);
            }
        });
    }

    public boolean isAdReady() {
        return adLoad.isReady();
    }

    public void show(Activity activity) {
        if (adLoad.take()) {
            ATAdInfo info = new ATAdInfo();
            listener.onRewardedVideoAdPlayStart(info);
            listener.onReward(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onRewardedVideoAdClosed(info);
        }
    }
}
