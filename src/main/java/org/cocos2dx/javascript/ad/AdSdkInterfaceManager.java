/*
 * Acts as a singleton front between the game and one ad backend. The constructor picks AdMob or
 * MaxAd from SdkManager, and each ad method forwards to that backend only when one was picked and
 * the persisted online-version flag is currently true. With no backend chosen, every forwarding
 * method does nothing, and getAdSdkInterface returns null. The flag is re-read on every call, so
 * changing the cached value turns ads on or off without rebuilding the singleton.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.example.littleGame.model.PersistenceData;

import org.cocos2dx.javascript.service.SdkManager;

import wendu.dsbridge.CompletionHandler;

public class AdSdkInterfaceManager {
    /**
     * Null when SdkManager reports neither AdMob nor Max, which is why every forwarding method
     * tests it first.
     */
    AdSdkInterfaceBase adSdkInterface;
    boolean isOnlineVersion = false;

    public AdSdkInterfaceManager(){
        isOnlineVersion=PersistenceData.getInstance().getIsOnlineVersionCache();
        SdkManager sdkManager = SdkManager.getInstance();
        // AdMob wins when both checks are true, because Max is tested only in the else branch.
        if(sdkManager.isGoogleAdMob())
        {
            adSdkInterface= new AdMob();
        }
        else if(sdkManager.isMaxAd())
        {
            adSdkInterface= new MaxAd();
        }
        // The failure is only logged. The manager is still built and keeps answering calls with no
        // backend.
        if(adSdkInterface==null)
        {
            Log.e("AdSdkInterfaceManager", "广告初始化失败");
        }
    }

    private static AdSdkInterfaceManager instance = null;
    /**
     * The instance is created on the first call, so SdkManager and PersistenceData must be usable
     * by then. After that, the backend choice stays the same for the life of the process.
     */
    public static AdSdkInterfaceManager getInstance() {
        if (instance == null) {
            instance = new AdSdkInterfaceManager();
        }
        return instance;
    }

    /**
     * Reads the cache afresh on each call rather than using the value captured in the constructor,
     * so a change to the cached flag takes effect on the next ad call.
     */
    boolean isOnlineVersion(){
        return PersistenceData.getInstance().getIsOnlineVersionCache();
    }

    /**
     * The three initSdk overloads are chosen by the argument's static type, and each passes the
     * same backend and flag gate.
     */
    public void initSdk(Context context){
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.initSdk(context);

    } //启动

    public void initSdk(Activity activity){
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.initSdk(activity);
    } //启动

    public void initSdk(Application application){
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.initSdk(application);
    } //启动

    public void showSplashAd( Activity act){
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.showSplashAd(act);
    } //开屏广告 开屏时

    public void showInterstitialAd(Activity act)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.showInterstitialAd(act);
    }
    public void showBannerAds(Activity act, LinearLayout bannerWrapperView, View.OnClickListener listener, int position)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.showBannerAds(act,bannerWrapperView,listener,position);
    }
    public void setBannerAgainShowTime(int millisecond)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.setBannerAgainShowTime(millisecond);
    }
    public void showRewardVideoAd(Activity act,CompletionHandler<String> callback)
    {
        // When the backend is null or the flag is false, callback is not completed here, so a
        // caller waiting for the reward result gets no answer from this method.
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.showRewardVideoAd(act,callback);
    }

    public void showNativeNotificationAd(Activity act)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.showNativeNotificationAd(act);
    }

    /***
     * 原生广告相关功能
     */

    public void createNaviteAd(Activity act,String args,int width, int height)
    {
        // Native ad calls pass width and height through unchanged, and none of them are forwarded
        // while the flag is false.
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.createNaviteAd(act,args,width,height);
    }

    public void loadNaviteAd(Activity act, String adUnitId)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.loadNaviteAd(act,adUnitId);
    }

    public void updateNaviteAd(String adUnitId,int width, int height)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.updateNaviteAd(adUnitId,width,height);
    }
    public void setNaviteAdOnError(String adUnitId,CompletionHandler<String> callback)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.setNaviteAdOnError(adUnitId,callback);
    }
    public void setNaviteAdOnLoad(String adUnitId,CompletionHandler<String> callback)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.setNaviteAdOnLoad(adUnitId,callback);
    }
    public void setNaviteAdOnDestory(String adUnitId,CompletionHandler<String> callback)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.setNaviteAdOnDestory(adUnitId,callback);
    }
    public void nativeAdShow(String adUnitId)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.nativeAdShow(adUnitId);
    }
    public void nativeAdHide(String adUnitId)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.nativeAdHide(adUnitId);
    }
    public void destoryNativeAd(String adUnitId)
    {
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.destoryNativeAd(adUnitId);
    }
    /*----------------------------全局广告处理-------------------------*/
    public void preLoad(Activity act){
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.preLoad(act);
    } //广告预加载

    /**
     * Returns the backend without the online-version check, or null when none was chosen, so
     * callers must test for null.
     */
    public AdSdkInterfaceBase getAdSdkInterface(){
        return adSdkInterface;
    }

    /**
     * Resume and pause reach the backend only under the same gate, so a backend is not told of
     * lifecycle changes while the flag is false.
     */
    public void onResume(Activity act){
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.onResume(act);
    }

    public void onPause(Activity act){
        if(adSdkInterface!=null && isOnlineVersion()) adSdkInterface.onPause(act);
    }

}
