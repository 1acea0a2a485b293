package com.example.littleGame.utils;

import android.app.Activity;

/**
 * The object the page reaches under the "ls" namespace.
 */
public class JsLocalStorageApi {
    private final Activity mActivity;

    public JsLocalStorageApi(Activity activity) {
        mActivity = activity;
    }
}
