/*
 * Drives three ad formats (rewarded video, interstitial and banner) for a Unity activity through
 * static state shared by every method. InitAds must run first, because each method dereferences
 * m_unityPlayerActivity and the show methods use ad objects that only the load methods create.
 * Each load method builds its SDK object on the UI thread, attaches a listener and requests an ad.
 * The show methods play an ad if one is ready; otherwise they toast and schedule a reload 6000 ms
 * later, with a flag that stops a second request from stacking another retry. After a rewarded
 * video starts or an interstitial shows, the next one is requested at once, and closing an
 * interstitial notifies the Unity object "AdManager".
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.util.HashMap;
import java.util.Map;

public class TopOnAdsManager {
    /**
     * Context for every SDK call, UI-thread post, Handler and dp conversion. InitAds fills it from
     * UnityPlayer.currentActivity only when it is still null, so a value assigned earlier is kept.
     */
    public static Activity m_unityPlayerActivity;

    private static ATRewardVideoAd rewardVideoAd;
    private static ATInterstitial mInterstitialAd;
    private static ATBannerView mBannerViewAd;
    private static String rewardVideoId = "YOUR_REWARD_VIDEO_PLACEMENT_ID";
    private static String interstitialId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static String bannerViewId = "YOUR_BANNER_PLACEMENT_ID";
    /**
     * True from the moment a rewarded retry is scheduled until the delayed load() call runs;
     * ShowRewardVideoAds reads it to avoid a second toast and retry in that window.
     */
    private static boolean isLoadingRewardVideoAd;
    /**
     * Set and cleared together with isLoadingRewardVideoAd in retryLoadRewardVideoAd.
     */
    private static boolean isDelayLoad;
    private static boolean isLoadingInterstitialAd;

    /**
     * The activity is resolved before the three loads because each one posts to it. Their bodies
     * run on the UI thread, so when this is called from another thread they finish after it
     * returns.
     */
    public static void InitAds() {

        if (m_unityPlayerActivity == null) {
            m_unityPlayerActivity = UnityPlayer.currentActivity;
        }
        Log.d("TAG", "InitAds: 初始化广告");
        LoadRewardVideoAds();
        LoadInterstitialAds();
        LoadBannerViewAds();
    }

    /**
     *   加载激励视频广告
     */
    public static void LoadRewardVideoAds(){
        // Each call builds a fresh ATRewardVideoAd and replaces the earlier one, together with its
        // listener.
        m_unityPlayerActivity.runOnUiThread(() -> {
            Log.d("TAG", "LoadRewardVideoAds: 加载激励视频广告");
            rewardVideoAd = new ATRewardVideoAd(m_unityPlayerActivity, TopOnAdsManager.rewardVideoId);

            rewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    Log.d("TAG", "onReward: ");
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    Log.d("TAG", "onRewardedVideoAdPlayStart: ");
                    // Requests the next video as soon as this one starts playing, so a later
                    // ShowRewardVideoAds call can find an ad ready.
                    rewardVideoAd.load();
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                    Log.d("TAG", "onRewardedVideoAdPlayEnd: ");
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    Log.d("TAG", "onRewardedVideoAdPlayFailed: ");
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    Log.d("TAG", "onRewardedVideoAdPlayClicked: ");
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d("TAG", "onRewardedVideoAdLoaded: 广告加载成功");
                }

                @Override
                public void onRewardedVideoAdFailed(AdError errorInfo) {
                    Log.d("TAG", "onRewardedVideoAdFailed: " + errorInfo.getFullErrorInfo());
                    // A failed load is retried after the 6-second delay rather than at once.
                    retryLoadRewardVideoAd();
                }
            });
            rewardVideoAd.load();
        });
    }

    /**
     * 展示激励视频广告
     */
    public static void  ShowRewardVideoAds(){
        Log.d("TAG", "ShowRewardVideoAds: 展示激励视频广告");
       // Needs LoadRewardVideoAds's UI-thread task to have run already, because rewardVideoAd is
       // null until then.
       if (rewardVideoAd.isAdReady()){
               rewardVideoAd.show(m_unityPlayerActivity);
       }else {
           if (!isLoadingRewardVideoAd){
               Log.d("TAG", "ShowRewardVideoAds: 广告未准备好，重新加载");
               // The toast is posted through runOnUiThread so it is shown on the UI thread
               // whatever thread called this method.
               m_unityPlayerActivity.runOnUiThread(() -> Toast.makeText(m_unityPlayerActivity, "The AD is not ready, please wait...", Toast.LENGTH_SHORT).show());
               retryLoadRewardVideoAd();
           }
       }
    }

    /**
     * 重试加载激励视频广告
     */
    private static void retryLoadRewardVideoAd() {
        // The flags are set before the post, so a show call made during the 6-second wait neither
        // toasts again nor schedules another retry.
        isDelayLoad = true;
        isLoadingRewardVideoAd = true;
        // 延迟6秒重试加载广告
        new Handler(m_unityPlayerActivity.getMainLooper()).postDelayed(() -> {
            rewardVideoAd.load();
            isDelayLoad = false;
            isLoadingRewardVideoAd = false;
        }, 6000);  // 6秒延迟
    }

    /**
     * 加载插屏广告
     */
    public static void LoadInterstitialAds(){

        m_unityPlayerActivity.runOnUiThread(() -> {
            Log.d("TAG", "LoadInterstitialAds: 加载插屏广告");
            mInterstitialAd = new ATInterstitial(m_unityPlayerActivity, TopOnAdsManager.interstitialId);
            mInterstitialAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    Log.d("TAG", "onInterstitialAdLoaded: 加载插屏广告成功");
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    Log.d("TAG", "onInterstitialAdLoadFail: 加载插屏广告失败" + adError.getFullErrorInfo());
                    // A failure with code "4004" ends here with no retry; any other code schedules
                    // the delayed retry.
                    if ("4004".equals(adError.getCode())) {
                        return;
                    }
                    retryLoadInterstitialAd();
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    // Requests the next interstitial as soon as this one is shown.
                    mInterstitialAd.load();
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    Log.d("TAG", "onInterstitialAdClose: 插屏广告点击关闭");
                    // The message is skipped once the activity is finishing. The Unity method
                    // "OnInterstitialAdClosed" on object "AdManager" receives its own name as the
                    // argument.
                    if (m_unityPlayerActivity != null && !m_unityPlayerActivity.isFinishing()) {
                        // 在 Activity 销毁前发送消息到 Unity 的 AdManager
                        UnityPlayer.UnitySendMessage("AdManager", "OnInterstitialAdClosed", "OnInterstitialAdClosed");
                    }
                    Log.d("TAG", "onInterstitialAdClose: 在 Android 原生代码中发送消息到  AdManager");
                }
            });
            mInterstitialAd.load();
        });

    }

    public static void ShowInterstitialAds(){
        if (mInterstitialAd.isAdReady()){
            mInterstitialAd.show(m_unityPlayerActivity);

        }else {
            if (!isLoadingInterstitialAd){
                Log.d("TAG", "ShowInterstitialAds: 广告未准备好，请稍候...");
                m_unityPlayerActivity.runOnUiThread(() -> Toast.makeText(m_unityPlayerActivity, "The AD is not ready, please wait...", Toast.LENGTH_SHORT).show());
                retryLoadInterstitialAd();
            }
        }
    }

    /**
     * Works like the rewarded retry: one flag guards ShowInterstitialAds during the 6000 ms wait
     * and clears once load() is called.
     */
    private static void retryLoadInterstitialAd() {
        isLoadingInterstitialAd = true;
        // 延迟6秒重试加载广告
        new Handler(m_unityPlayerActivity.getMainLooper()).postDelayed(() -> {
            mInterstitialAd.load();
            isLoadingInterstitialAd = false;
        }, 6000);  // 6秒延迟
    }

    public static void LoadBannerViewAds(){
        m_unityPlayerActivity.runOnUiThread(() -> {
            Log.d("TAG", "LoadBannerViewAds: 加载Banner广告");
            mBannerViewAd = new ATBannerView(m_unityPlayerActivity);
            mBannerViewAd.setPlacementId(bannerViewId);
            FrameLayout root = new FrameLayout(m_unityPlayerActivity);
            FrameLayout wrapper = new FrameLayout(m_unityPlayerActivity);
            // The wrapper spans the full width, takes its content's height and is pinned to the
            // bottom of the activity's content view, so the banner sits over the lower edge of the
            // Unity view.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;  // 设置为底部
            ((ViewGroup) m_unityPlayerActivity.findViewById(android.R.id.content)).addView(wrapper, layoutParams);

            // The banner's width is set to the display width in pixels, and its height follows its
            // content.
            int screenWidth = m_unityPlayerActivity.getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBannerViewAd.setLayoutParams(bannerLayoutParams);
            // addView throws if the view already has a parent, so the banner is attached only
            // while it is detached.
            if (mBannerViewAd.getParent() == null) {
                wrapper.addView(mBannerViewAd);
            }
            mBannerViewAd.setBannerAdListener(new ATBannerListener() {
                //Banner广告加载完成回调
                @Override
                public void onBannerLoaded() {
                    Log.d("TAG", "Banner广告加载成功");
                }

                //Banner广告加载失败回调
                @Override
                public void onBannerFailed(AdError adError) {
                    // A "4004" failure is dropped without logging. Other failures are only logged,
                    // and banners are not retried, unlike the other two formats.
                    if ("4004".equals(adError.getCode())) {
                        return;
                    }
                    Log.d("TAG", "Banner广告加载失败：" + adError.getFullErrorInfo());
                }

                //Banner广告点击回调
                @Override
                public void onBannerClicked(ATAdInfo atAdInfo) {
                    Log.d("TAG", "Banner广告被点击");
                }

                //Banner广告展示回调
                @Override
                public void onBannerShow(ATAdInfo atAdInfo) {
                    Log.d("TAG", "Banner广告展示");
                }

                //Banner广告关闭回调
                @Override
                public void onBannerClose(ATAdInfo atAdInfo) {
                    // Only the banner is removed on close; the empty wrapper stays in the content
                    // view.
                    if (mBannerViewAd != null && mBannerViewAd.getParent() != null) {
                        ((ViewGroup) mBannerViewAd.getParent()).removeView(mBannerViewAd);
                    }
                    Log.d("TAG", "Banner广告关闭");
                }

                /************************** 自动刷新的事件监听***********************/
                //Banner广告自动刷新成功回调
                @Override
                public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                    Log.d("TAG", "Banner广告自动刷新");
                }

                // Banner广告自动刷新失败回调
                @Override
                public void onBannerAutoRefreshFail(AdError adError) {
                    Log.d("TAG", "Banner广告自动刷新失败：" + adError.getFullErrorInfo());
                }
            });

            // Asks the SDK for a 320x50 dp size given in pixels, for example 640x100 at density
            // 2.0.
            Map<String, Object> localMap = new HashMap<String, Object>();
            localMap.put("key_width", dip2px(320));
            localMap.put("key_height", dip2px(50));

            mBannerViewAd.setLocalExtra(localMap);

            //开始请求Banner广告
            mBannerViewAd.loadAd();
        });

    }

    /**
     * Only logs when a banner exists. The banner is displayed because LoadBannerViewAds attaches
     * it to the layout.
     */
    private static void ShowBannerViewAds(){
        if (mBannerViewAd != null) {
            Log.d("TAG", "展示 Banner 广告");
        }
    }

    /**
     * 工具方法：将 dp 转换为 px。
     * @param dipValue 要转换的 dp 值
     * @return 转换后的 px 值
     */
    public static int dip2px(int dipValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 50 dp at density 2.75 gives
        // 137.5 + 0.5 = 138, and 320 dp at 1.5 gives 480.5, which truncates to 480.
        float scale = m_unityPlayerActivity.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
