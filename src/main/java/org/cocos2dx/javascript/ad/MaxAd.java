/*
 * Binds AdSdkInterfaceBase to a second helper class by name. The constructor makes it the target
 * of both general and banner calls, and initSdk passes the activity and the three MAXAD unit ids
 * from SDKConfig.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;

import org.cocos2dx.javascript.service.SDKConfig;

/**
 * Ads through the SDK helper com.calsanex.libs.maxad.AdHelper.
 */
public class MaxAd extends AdSdkInterfaceBase {

    public MaxAd() {
        ClassesName = "com.calsanex.libs.maxad.AdHelper";
        BannerClassName = ClassesName;
    }

    @Override
    public void initSdk(Activity activity) {
        Class[] initSdk = {Activity.class, String.class, String.class, String.class};
        this.call(ClassesName, "initSdk", initSdk, activity, SDKConfig.MAXAD_BANNER, SDKConfig.MAXAD_INTERSTITIAL, SDKConfig.MAXAD_VIDEO);
    }
}
