/*
 * Runs the manager in the game's order: init, two seconds for the stub loads, one show of each
 * full-screen ad, two more seconds for the follow-up loads, then a click on the banner's close
 * button.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Plays the Unity game's part: it asserts nothing, and prints what the ads do. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Echoes Robolectric's captured android.util.Log output to standard output so the ad
        // callbacks appear in the console.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before InitAds, the order the tests also use.
        UnityPlayer.currentActivity = activity;
        TopOnAdsManager.InitAds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TopOnAdsManager.ShowRewardVideoAds();
        TopOnAdsManager.ShowInterstitialAds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child of the content view is taken as the banner wrapper; the banner's second
        // child is the stub's Close button.
        ViewGroup wrapper = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ((ViewGroup) wrapper.getChildAt(0)).getChildAt(1).performClick();
        System.out.println("Banner views left in its wrapper: " + wrapper.getChildCount());
    }
}
