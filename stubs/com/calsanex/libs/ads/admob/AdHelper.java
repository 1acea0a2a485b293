// Stand-in for the AdMob ad helper library (not served by any registry here): shows no ads, only logs requests.
package com.calsanex.libs.ads.admob;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import java.util.*;
import wendu.dsbridge.CompletionHandler;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AdHelper {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());
    private static final String NO_AD = "{\"code\":-1,\"msg\":\"no ad\"}";

    private void log(String what, Object... args) {
        CALLS.add(what);
        Log.i("AdHelper", what + Arrays.toString(args));
    }

    public void initSdk(Activity act, String bannerId, String interstitialId, String videoId) {
        log("initSdk", bannerId, interstitialId, videoId);
    }

    public void showInterstitialAd(Activity act) {
        log("showInterstitialAd");
    }

    public void showBannerAds(Activity act, LinearLayout bannerWrapperView, View.OnClickListener listener, int position) {
        log("showBannerAds", position);
    }

    public void setCloseResumeTime(int millisecond) {
        log("setCloseResumeTime", millisecond);
    }

    public void showRewardVideoAd(Activity act, CompletionHandler callback) {
        log("showRewardVideoAd");
        callback.complete(NO_AD);
    }

    public void showNativeNotificationAd(Activity act) {
        log("showNativeNotificationAd");
    }

    public void createNaviteAd(Activity act, String args, int width, int height) {
        log("createNaviteAd", args, width, height);
    }

    public void loadNaviteAd(Activity act, String adUnitId) {
        log("loadNaviteAd", adUnitId);
    }

    public void updateNaviteAd(String adUnitId, int width, int height) {
        log("updateNaviteAd", adUnitId, width, height);
    }

    public void setNaviteAdOnError(String adUnitId, CompletionHandler callback) {
        log("setNaviteAdOnError", adUnitId);
        callback.complete(NO_AD);
    }

    public void setNaviteAdOnLoad(String adUnitId, CompletionHandler callback) {
        log("setNaviteAdOnLoad", adUnitId);
    }

    public void setNaviteAdOnDestory(String adUnitId, CompletionHandler callback) {
        log("setNaviteAdOnDestory", adUnitId);
    }

    public void nativeAdShow(String adUnitId) {
        log("nativeAdShow", adUnitId);
    }

    public void nativeAdHide(String adUnitId) {
        log("nativeAdHide", adUnitId);
    }

    public void destoryNativeAd(String adUnitId) {
        log("destoryNativeAd", adUnitId);
    }
}
