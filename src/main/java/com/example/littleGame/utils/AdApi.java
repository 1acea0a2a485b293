package com.example.littleGame.utils;

import android.app.Activity;

import wendu.dsbridge.DWebView;

/**
 * The object the page reaches under the "ad" namespace.
 */
public class AdApi {
    private final Activity mActivity;
    private final DWebView mWebView;

    public AdApi(Activity activity, DWebView webView) {
        mActivity = activity;
        mWebView = webView;
    }
}
