package org.cocos2dx.javascript;

import android.content.Context;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

public class ApplicationHelper {

    private static boolean isInitOver;

    /**
     * Static synchronized, so concurrent callers take turns on the class lock.
     */
    public synchronized static void init(final Context context) {
        // Runs once: what waits for the user's consent starts here.
        if (isInitOver) return;
        isInitOver = true;
        ReflectionCallUtil.initNativeSplashAd(context);
    }
}
