/*
 * Robolectric tests that drive TopOnAdsManager through the stubbed ad SDK and check what it logs,
 * toasts, sends to Unity and adds to the view tree. Each test starts from a fresh activity set as
 * UnityPlayer.currentActivity, then moves the main looper's clock forward with runFor. That clock
 * decides when the stub loads answer (1 s after they start) and when any delayed reload fires.
 * Network loss is simulated by swapping the shadow ConnectivityManager's active NetworkInfo, which
 * a stub load reads only when it answers. Expectations are counts of log messages by tag and
 * prefix, so they depend on the exact log text.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TopOnAdsManagerTest {
    private Activity activity;
    private ConnectivityManager connectivity;
    /**
     * The active network Robolectric reports at setup, kept so offline() can be undone by putting
     * it back.
     */
    private NetworkInfo network;

    @Before
    public void startAsTheGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        // The field is static, so without this reset a value left by an earlier test could make
        // the first test's assertSame pass even if InitAds never read the activity.
        TopOnAdsManager.m_unityPlayerActivity = null;
        // The first test expects InitAds to take its activity from here.
        UnityPlayer.currentActivity = activity;
    }

    /** Lets every pending retry run on a working network, so no flag outlives its test. */
    @After
    public void settle() {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        runFor(20);
    }

    private static void runFor(double seconds) {
        // idleFor advances the paused main looper's clock and runs every task falling due in that
        // span, including postDelayed ones; seconds is cut to whole milliseconds, e.g. 5.9 gives
        // 5900 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    private void offline() {
        // Stub loads check the network when they answer, not when they start, so loads already in
        // flight also fail with code 2001.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static int logged(String tag, String start) {
        // Counts matching messages logged so far in this test, so a count includes every earlier
        // load or show in it.
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
    }

    private static int unityMessages() {
        // Matches only the exact close message sent to AdManager; other UnitySendMessage calls are
        // not counted.
        return logged("Unity", "UnitySendMessage: AdManager.OnInterstitialAdClosed(\"OnInterstitialAdClosed\")");
    }

    @Test
    public void initAdsTakesUnitysActivityAndLoadsAllThreeKinds() {
        TopOnAdsManager.InitAds();
        // One second lets the three loads started by InitAds, each answering 1000 ms after it
        // starts, finish.
        runFor(1);
        assertSame(activity, TopOnAdsManager.m_unityPlayerActivity);
        assertEquals(1, logged("TAG", "onRewardedVideoAdLoaded"));
        assertEquals(1, logged("TAG", "onInterstitialAdLoaded"));
        assertEquals(1, logged("TAG", "Banner广告加载成功"));
    }

    @Test
    public void readyRewardVideoPlaysAndStartsTheNextLoad() {
        TopOnAdsManager.InitAds();
        runFor(1);
        TopOnAdsManager.ShowRewardVideoAds();
        // The stub plays the whole video inside show, so the reward log exists before any looper
        // time passes.
        assertEquals(1, logged("TAG", "onReward: "));
        // The next load needs its own second to answer; the expected 2 includes the load from
        // InitAds.
        runFor(1);
        assertEquals(2, logged("TAG", "onRewardedVideoAdLoaded"));
    }

    @Test
    public void readyInterstitialShowsStartsTheNextLoadAndTellsAdManagerOfItsClose() {
        TopOnAdsManager.InitAds();
        runFor(1);
        TopOnAdsManager.ShowInterstitialAds();
        // The stub interstitial closes inside show, so the close message can be checked at once.
        assertEquals(1, unityMessages());
        runFor(1);
        assertEquals(2, logged("TAG", "onInterstitialAdLoaded"));
    }

    @Test
    public void closeOfAnInterstitialIsNotSentWhileTheActivityFinishes() {
        TopOnAdsManager.InitAds();
        runFor(1);
        // With the activity finishing, the close callback is still expected to run, but no message
        // may reach AdManager.
        activity.finish();
        TopOnAdsManager.ShowInterstitialAds();
        assertEquals(1, logged("TAG", "onInterstitialAdClose: 插屏广告点击关闭"));
        assertEquals(0, unityMessages());
    }

    @Test
    public void showBeforeReadyToastsOnceAndReloadsOnce6SecondsLater() {
        TopOnAdsManager.InitAds();
        // Six not-ready calls, three of each kind, are expected to give only two toasts in all.
        for (int i = 0; i < 3; i++) {
            TopOnAdsManager.ShowRewardVideoAds();
            TopOnAdsManager.ShowInterstitialAds();
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("The AD is not ready, please wait...", ShadowToast.getTextOfLatestToast());
        // InitAds' loads answered at 1 s; the reloads start at 6 s and answer at 7 s, so 5.9 s
        // still shows one load per kind and 5.9 + 1.2 = 7.1 s shows two.
        runFor(5.9);
        assertEquals(1, logged("TAG", "onRewardedVideoAdLoaded"));
        assertEquals(1, logged("TAG", "onInterstitialAdLoaded"));
        runFor(1.2);
        assertEquals(2, logged("TAG", "onRewardedVideoAdLoaded"));
        assertEquals(2, logged("TAG", "onInterstitialAdLoaded"));
        // Zero failures also proves that each kind started one reload: a second reload started
        // while the first was in flight would fail with 4004.
        assertEquals(0, logged("TAG", "onRewardedVideoAdFailed"));
        assertEquals(0, logged("TAG", "onInterstitialAdLoadFail"));
    }

    @Test
    public void showBeforeReadyFromTheGamesOwnThreadToastsOnTheUiThread() throws Exception {
        TopOnAdsManager.InitAds();
        // A Throwable on the worker thread would not fail the test by itself, so it is kept here
        // and asserted on the test thread.
        Throwable[] thrown = new Throwable[1];
        Thread game = new Thread(() -> {
            try {
                TopOnAdsManager.ShowRewardVideoAds();
                TopOnAdsManager.ShowInterstitialAds();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        game.start();
        game.join();
        assertEquals(null, thrown[0]);
        // The toasts are expected to be posted to the main looper instead of shown on the game
        // thread, so they count only after the looper runs.
        runFor(0.1);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void failedLoadsRetryAfter6Seconds() {
        offline();
        TopOnAdsManager.InitAds();
        runFor(1);
        // Offline, both loads fail when they answer at 1 s.
        assertEquals(1, logged("TAG", "onRewardedVideoAdFailed: code: 2001"));
        assertEquals(1, logged("TAG", "onInterstitialAdLoadFail: 加载插屏广告失败code: 2001"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The retry starts 6 s after the failure, at 7 s, and answers at 8 s, which falls between
        // 1 + 6.9 = 7.9 s and 8.1 s.
        runFor(6.9);
        assertEquals(0, logged("TAG", "onRewardedVideoAdLoaded"));
        runFor(0.2);
        assertEquals(1, logged("TAG", "onRewardedVideoAdLoaded"));
        assertEquals(1, logged("TAG", "onInterstitialAdLoaded"));
    }

    @Test
    public void interstitialDoesNotRetryWhenItsReloadMeetsALoadInFlight() {
        TopOnAdsManager.InitAds();
        TopOnAdsManager.ShowInterstitialAds(); // not ready: reload at 6 s
        runFor(5.5);
        TopOnAdsManager.ShowInterstitialAds(); // ready: shows, and its next load runs until 6.5 s
        runFor(1);
        assertEquals(1, logged("TAG", "onInterstitialAdLoadFail: 加载插屏广告失败code: 4004"));
        // Now at 14.5 s: a 6 s retry of the 4004 failure would have started at 12 s and answered
        // at 13 s, making 3; 2 counts only the loads answered at 1 s and 6.5 s.
        runFor(8);
        assertEquals(2, logged("TAG", "onInterstitialAdLoaded"));
    }

    @Test
    public void bannerSitsAtTheBottomAsWideAsTheScreenAndItsCloseLeavesTheWrapper() {
        TopOnAdsManager.InitAds();
        runFor(1);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The wrapper is expected to be the content view's last child.
        FrameLayout wrapper = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) wrapper.getLayoutParams()).gravity);
        ViewGroup banner = (ViewGroup) wrapper.getChildAt(0);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, banner.getLayoutParams().width);
        ViewGroup.LayoutParams ad = banner.getChildAt(0).getLayoutParams();
        // 320 x 50 dp is the ad size the stub banner reads from localExtra's key_width and
        // key_height.
        assertEquals(TopOnAdsManager.dip2px(320), ad.width);
        assertEquals(TopOnAdsManager.dip2px(50), ad.height);
        // Child 1 is the stub's Close button, whose click raises onBannerClose.
        banner.getChildAt(1).performClick();
        // After the close, the wrapper must stay in the content view but hold no banner.
        assertSame(wrapper, content.getChildAt(content.getChildCount() - 1));
        assertEquals(0, wrapper.getChildCount());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dip2pxRoundsToTheNearestPixelAtTheScreensDensity() {
        TopOnAdsManager.InitAds();
        // hdpi has density 1.5, so 33 dp is 49.5 px, which rounds to 50; truncation would give 49.
        assertEquals(50, TopOnAdsManager.dip2px(33));
    }
}
