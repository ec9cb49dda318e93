// Stand-in for the TopOn ad SDK (an ad service, not rebuilt here): the load that the three ad
// kinds share. It answers on the main looper after a network round trip, and fills only while
// the device has an active network connection.
package com.anythink.core.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdLoad {
    public interface Answer {
        void onLoaded();

        void onFailed(AdError error);
    }

    private final Context context;
    private boolean loading;
    private boolean ready;

    public AdLoad(Context context) {
        this.context = context;
    }

    public void load(Answer answer) {
        if (loading) {
            answer.onFailed(new AdError("4004", "a load is still in flight"));
            return;
        }
        loading = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            loading = false;
            NetworkInfo network = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                ready = true;
                answer.onLoaded();
            } else {
                answer.onFailed(new AdError("2001", "network error: no active connection"));
            }
        }, 1000);
    }

    public boolean isReady() {
        return ready;
    }

    /** Takes the ready ad for one show: true when there was one. */
    public boolean take() {
        boolean was = ready;
        ready = false;
        return was;
    }
}
