package org.cocos2dx.javascript;

import android.content.Context;

public class ApplicationHelper {

    private static boolean isInitOver;

    /**
     * Static synchronized, so concurrent callers take turns on the class lock.
     */
    public synchronized static void init(final Context context) {

    }
}
