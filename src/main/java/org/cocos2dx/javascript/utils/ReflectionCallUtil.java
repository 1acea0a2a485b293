/*
 * Calls methods of optional SDK modules by class and method name through reflection, so the app
 * still runs when a module is not bundled. Every wrapper below delegates to call. It looks up a
 * public method by its exact parameter types, builds a fresh instance with the no-argument
 * constructor, and invokes the method. Any failure is logged and gives null.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import org.cocos2dx.javascript.service.SDKConfig;

import wendu.dsbridge.CompletionHandler;

public class ReflectionCallUtil {
    public static Object call(String className, String methodName, Class<?>[] parameterTypes, Object ... args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, parameterTypes);
            // A new instance is created on every call, even for a static method. The target class
            // therefore needs an accessible no-argument constructor, or the call fails into the
            // catch block.
            Object instance = clazz.newInstance();
            return method.invoke(instance, args);
        } catch (Exception e) {
            Log.d("ReflectionCall", "ERR: className :"+className + " m:"+methodName);

            // 处理getDeviceIds 回调
            if (methodName.equals("getDeviceIds") && className.equals("com.calsanex.libs.oaid.MiitHelper")) {
                CompletionHandler<String> callback = (CompletionHandler<String>) args[1];
                callback.complete("");
            }

            return null;
        }
    }

    public static void initNativeSplashAd (Context ctx) {
        call("com.calsanex.libs.ads.AdsHelper", "initNativeSplashAd", new Class[]{Context.class}, ctx);
    }

    @Deprecated
    public static void stepSdkContext(Activity context) {
        call ("com.calsanex.libs.ads.BannerAdBuider", "stepContext", new Class[]{Activity.class}, context);
    }

    @Deprecated
    public static void setATDebug(boolean en) {
        call("com.calsanex.libs.ads.AdsHelper", "setToastDebug", new Class[]{boolean.class}, en);
    }

    @Deprecated
    public static void initGameanalyticsSdk(Activity ctx) {
        call("com.calsanex.libs.gameanalytics.YYWLGameanalytics", "initSdk", new Class[]{Activity.class, String.class, String.class}, ctx, SDKConfig.GAMEANALYTICS_KEY, SDKConfig.GAMEANALYTICS_SECRET);
    }

    public static void initGooglePay (Activity act) {
        ReflectionCallUtil.call("com.calsanex.libs.global_pay.Helper", "init", new Class[]{Activity.class}, act);
    }

    /**
     * The handler goes straight to the payment module's pay. If that call fails, call returns null
     * and the handler is never completed.
     */
    public static void onGooglePay (Activity act, String payName, CompletionHandler<String> callback) {
        ReflectionCallUtil.call("com.calsanex.libs.global_pay.Helper", "pay", new Class[]{Activity.class, String.class, CompletionHandler.class}, act, payName, callback);
    }

    public static void fbTest(Context ctx) {
        ReflectionCallUtil.call("com.calsanex.libs.fbscheme.InitHelper", "test", new Class[]{Context.class}, ctx);
    }
}
