package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.example.littleGame.BaseActivity;

import java.lang.reflect.Method;

import wendu.dsbridge.CompletionHandler;

/**
 * Forwards each ad call by reflection to the class named in ClassesName, and banner timing to
 * BannerClassName. Both names are unset here; while they stay null, Class.forName throws, the call
 * is only logged (a reward video is answered empty), and nothing is shown.
 */
public class AdSdkInterfaceBase implements AdSdkInterface{

    protected  String ClassesName;
    protected  String BannerClassName;

    /**
     * A new instance is built through the public no-argument constructor on every call, so
     * instance fields of the target never carry over between calls. paramTypes must match the
     * public method's declared types exactly. A lookup, construction or invocation failure is
     * logged and returns null; a failed getDeviceIds or showRewardVideoAd also answers its handler.
     */
    public Object call(String className, String methodName, Class<?>[] paramTypes, Object... params) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, paramTypes);
            return method.invoke(clazz.newInstance(), params);
        } catch (Exception e) {
            Log.d("ReflectionCall", "ERR: className :" + className + " m:" + methodName);
        }
        // Without the OAID helper the caller still gets an empty answer
        if(methodName.equals("getDeviceIds") && className.equals("com.calsanex.libs.oaid.MiitHelper"))
        {
            // Expects the handler as the second argument. This is reached only after a failed
            // call, never after success.
            CompletionHandler<String> handler = (CompletionHandler<String>)params[1];
            handler.complete("");
        }
        // A reward video that cannot be shown still answers its waiting caller
        if(methodName.equals("showRewardVideoAd"))
        {
            ((CompletionHandler<String>)params[1]).complete("");
        }
        return null;
    }

    /**
     * No-op defaults; a subclass overrides the overload its SDK needs.
     */
    public void initSdk(Context context){};

    public void initSdk(Activity activity){};

    public void initSdk(Application application){};

    @Override
    public void showSplashAd(Activity act) {

    }

    @Override
    public void showInterstitialAd(Activity act) {
        Class[] interstitialAd = {Activity.class};
        Object[] paramsInterstitialAd={act};
        this.call(ClassesName, "showInterstitialAd", interstitialAd,paramsInterstitialAd);
    }

    @Override
    public void showBannerAds(Activity act, LinearLayout bannerWrapperView, View.OnClickListener listener, int position) {

        // int.class, not Integer.class, so the lookup finds a primitive int parameter. The boxed
        // position is unboxed by invoke.
        Class[] showBannerAds = {Activity.class, LinearLayout.class, View.OnClickListener.class, int.class};
        Object[] paramsInterstitialAd={act,bannerWrapperView,listener,position};
        this.call(ClassesName, "showBannerAds", showBannerAds,paramsInterstitialAd);
    }

    @Override
    public void setBannerAgainShowTime(int millisecond) {
        Class[] setCloseResumeTime = {int.class};
        Object[] params2={millisecond};
        // Uses BannerClassName, not ClassesName, and the target method is named
        // setCloseResumeTime.
        this.call(BannerClassName, "setCloseResumeTime", setCloseResumeTime,params2);
    }

    @Override
    public void showRewardVideoAd(Activity act, CompletionHandler<String> callback) {
        // If the reflective call fails, call completes this callback with an empty answer.
        Class[] showRewardVideoAd = {Activity.class,CompletionHandler.class};
        Object[] params2={act,callback};
        this.call(ClassesName, "showRewardVideoAd", showRewardVideoAd,params2);
    }

    @Override
    public void showNativeNotificationAd(Activity act) {
        Class[] showNativeNotificationAd = {Activity.class};
        Object[] params2={act};
        this.call(ClassesName, "showNativeNotificationAd", showNativeNotificationAd,params2);
    }

    @Override
    public void createNaviteAd(Activity act,String args,int width, int height) {
        Class[] createNaviteAd = {Activity.class, String.class,int.class, int.class};
        Object[] params2={act,args,width,height};
        this.call(ClassesName, "createNaviteAd", createNaviteAd,params2);
    }

    @Override
    public void loadNaviteAd(Activity act, String adUnitId) {
        Class[] loadNaviteAd = {Activity.class,String.class};
        Object[] params2={act,adUnitId};
        this.call(ClassesName, "loadNaviteAd", loadNaviteAd,params2);
    }

    @Override
    public void updateNaviteAd( String adUnitId,int width, int height) {
        Class[] updateNaviteAd = {String.class, int.class, int.class};
        Object[] params2={adUnitId,width,height};
        this.call(ClassesName, "updateNaviteAd", updateNaviteAd,params2);
    }

    @Override
    public void setNaviteAdOnError(String adUnitId, CompletionHandler<String> callback) {
        Class[] setNaviteAdOnError = {String.class,CompletionHandler.class};
        Object[] params2={adUnitId,callback};
        this.call(ClassesName, "setNaviteAdOnError", setNaviteAdOnError,params2);
    }

    @Override
    public void setNaviteAdOnLoad(String adUnitId, CompletionHandler<String> callback) {
        Class[] setNaviteAdOnLoad = {String.class,CompletionHandler.class};
        Object[] params2={adUnitId,callback};
        this.call(ClassesName, "setNaviteAdOnLoad", setNaviteAdOnLoad,params2);
    }

    @Override
    public void setNaviteAdOnDestory(String adUnitId, CompletionHandler<String> callback) {
        Class[] setNaviteAdOnDestory = {String.class,CompletionHandler.class};
        Object[] params2={adUnitId,callback};
        this.call(ClassesName, "setNaviteAdOnDestory", setNaviteAdOnDestory,params2);
    }


    @Override
    public void nativeAdShow(String adUnitId) {
        Class[] nativeAdShow = {String.class};
        Object[] params2={adUnitId};
        this.call(ClassesName, "nativeAdShow", nativeAdShow,params2);
    }

    @Override
    public void nativeAdHide(String adUnitId) {
        Class[] nativeAdHide = {String.class};
        Object[] params2={adUnitId};
        this.call(ClassesName, "nativeAdHide", nativeAdHide,params2);
    }

    @Override
    public void destoryNativeAd(String adUnitId) {
        Class[] destoryNativeAd = {String.class};
        Object[] params2={adUnitId};
        this.call(ClassesName, "destoryNativeAd", destoryNativeAd,params2);
    }

    public boolean isScreenLandscape(Activity activity) {
        // Compares pixel size of the default display.
        DisplayMetrics metrics = new DisplayMetrics();//获取当前视图的宽度高度
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The comparison is strict, so a square screen counts as portrait.
        return metrics.widthPixels > metrics.heightPixels;
    }

    public String getSceneName(Activity activity) {
        // Activities that are not BaseActivity get an empty string rather than null.
        if(activity instanceof BaseActivity)
            return ((BaseActivity)activity).getSceneName();
        else
            return "";
    }


    /**
     * Lifecycle and preload hooks default to no-ops.
     */
    public void preLoad(Activity act) {
    }

    public void onResume(Activity act) {
    }

    public void onPause(Activity act) {
    }
}
