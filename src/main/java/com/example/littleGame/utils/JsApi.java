package com.example.littleGame.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.example.littleGame.BaseActivity;

import org.json.JSONException;

/**
 * Methods the page calls through the bridge without a namespace.
 */
public class JsApi {
    private final Activity mActivity;

    public JsApi(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens the mini-game platform from the hosting screen.
     */
    @JavascriptInterface
    public void openMiniGamePlatform(Object msg) throws JSONException {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).openCommonMall();
        }
    }
}
