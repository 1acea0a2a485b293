/*
 * Binds AdSdkInterfaceBase to one helper class by name. The constructor makes it the target of
 * both general and banner calls, and initSdk passes the activity and the three ADMOB unit ids from
 * SDKConfig.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;

import org.cocos2dx.javascript.service.SDKConfig;

/**
 * Ads through the SDK helper com.calsanex.libs.ads.admob.AdHelper.
 */
public class AdMob extends AdSdkInterfaceBase {

    public AdMob() {
        ClassesName = "com.calsanex.libs.ads.admob.AdHelper";
        BannerClassName = ClassesName;
    }

    @Override
    public void initSdk(Activity activity) {
        Class[] initSdk = {Activity.class, String.class, String.class, String.class};
        this.call(ClassesName, "initSdk", initSdk, activity, SDKConfig.ADMOB_BANNER, SDKConfig.ADMOB_INTERSTITIAL, SDKConfig.ADMOB_VIDEO);
    }
}
