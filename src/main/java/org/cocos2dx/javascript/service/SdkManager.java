/*
 * Detects which optional SDK modules are bundled by trying to load one known class from each
 * module, and exposes a lazily created shared instance. It also has a permission entry point that
 * at present just runs the caller's continuation.
 */
package org.cocos2dx.javascript.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SdkManager {

    private static final int REQUEST_PERMISSIONS_CODE = 100;

    static SdkManager instance;

    public static SdkManager getInstance() {
        if (instance == null) instance = new SdkManager();
        return instance;
    }

    /**
     * Returns true only when Class.forName loads the class. Any exception, such as
     * ClassNotFoundException, is swallowed and leaves the result false, so a missing module reads
     * as absent instead of crashing the app.
     */
    boolean isHasSdk (String name) {
        boolean cls = false;
        try {
            if (Class.forName(name) != null) cls = true;
        } catch (Exception e) {
        }
        return cls;
    }

    public boolean isATAd () {
        return isHasSdk("com.calsanex.libs.ads.AdsHelper");
    }

    public boolean isGoogleAdMob () {
        return isHasSdk("com.calsanex.libs.ads.admob.AdHelper");
    }

    public boolean isMaxAd () {
        return isHasSdk("com.calsanex.libs.maxad.AdHelper");
    }


    public boolean needTTMonitorSdk () {
        return isHasSdk("com.calsanex.libs.ttmonitor.TTInit");
    }

    /**
     * Only TopOn is recognised here, so the label stays the "unknown or no ad" text even when the
     * AdMob or Max classes are present.
     */
    public String getUseAdSdkName () {
        String type = "未知类型 or 不存在广告";
        if (isATAd()) {
            type = "TopOn";
        }
        return type;
    }


    private List<String> mNeedRequestPMSList = new ArrayList<>();

    /**
     * Runs the callback at once on the calling thread and makes no permission request. A null
     * callback does nothing.
     */
    public void checkAndRequestPermissions(final Activity act, final Runnable onPermissionOkCallback) {
        if (onPermissionOkCallback != null) {
            onPermissionOkCallback.run();
        }
    }
}
