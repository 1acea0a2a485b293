/*
 * Declares the ad operations that AdSdkInterfaceManager exposes and each backend, such as AdMob or
 * MaxAd, answers: splash, interstitial, banner, reward video, notification ads and a family of
 * native-ad calls keyed by ad unit id.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import wendu.dsbridge.CompletionHandler;

/**
 * The ad calls that every ad SDK backend answers.
 */
public interface AdSdkInterface {
    void showSplashAd(Activity act);

    void showInterstitialAd(Activity act);

    /**
     * AdsTest expects position to reach the helper unchanged, for example showBannerAds[2].
     */
    void showBannerAds(Activity act, LinearLayout bannerWrapperView, View.OnClickListener listener, int position);

    /**
     * AdsTest expects the manager to forward this value to the helper's setCloseResumeTime.
     */
    void setBannerAgainShowTime(int millisecond);

    /**
     * The outcome reaches the page as a string through callback; with no ad available, AdsTest
     * expects the JSON text with code -1 and msg no ad.
     */
    void showRewardVideoAd(Activity act, CompletionHandler<String> callback);

    void showNativeNotificationAd(Activity act);

    void createNaviteAd(Activity act, String args, int width, int height);

    void loadNaviteAd(Activity act, String adUnitId);

    void updateNaviteAd(String adUnitId, int width, int height);

    /**
     * The three listener setters take a callback per ad unit id, which is the same id the show,
     * hide and destroy calls use.
     */
    void setNaviteAdOnError(String adUnitId, CompletionHandler<String> callback);

    void setNaviteAdOnLoad(String adUnitId, CompletionHandler<String> callback);

    void setNaviteAdOnDestory(String adUnitId, CompletionHandler<String> callback);

    void nativeAdShow(String adUnitId);

    void nativeAdHide(String adUnitId);

    void destoryNativeAd(String adUnitId);
}
