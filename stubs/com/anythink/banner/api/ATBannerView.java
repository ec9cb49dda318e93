// Stand-in for the TopOn ad SDK (an ad service, not rebuilt here): a banner that, once filled,
// shows a plain placeholder of the asked size with a close control.
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdLoad;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private final AdLoad adLoad;
    private ATBannerListener listener;
    private Map<String, Object> localExtra;

    public ATBannerView(Context context) {
        super(context);
        adLoad = new AdLoad(context);
    }

    /**
     * The placement id is dropped here, while the TopOn SDK uses it to choose the ad unit to load.
     */
    public void setPlacementId(String placementId) {
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void loadAd() {
        adLoad.load(new AdLoad.Answer() {
            @Override
            public void onLoaded() {
                removeAllViews();
                View ad = new View(getContext());
                ad.setBackgroundColor(Color.rgb(0x1E, 0x60, 0xA8));
                addView(ad, new LayoutParams((Integer) localExtra.get("key_width"),
                        (Integer) localExtra.get("key_height")));
                Button close = new Button(getContext());
                close.setText("Close");
                close.setOnClickListener(v -> listener.onBannerClose(new ATAdInfo()));
                addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
                listener.onBannerLoaded();
                listener.onBannerShow(new ATAdInfo());
            }

            @Override
            public void onFailed(AdError error) {
                listener.onBannerFailed(error);
            }
        });
    }
}
