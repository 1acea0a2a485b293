/*
 * Holds the app's fixed settings as public static constants: version, screen orientation, channel,
 * app ids, a test-payment flag, protocol and contact pages, the game server, and keys and unit ids
 * for the ad and analytics modules. Other classes read these fields directly. For example,
 * ReflectionCallUtil passes the GameAnalytics key and secret into that module's initializer.
 * Because they are compile-time constants, changing any of them needs a rebuild.
 */
package org.cocos2dx.javascript.service;

public class SDKConfig {

    /**
     * 当前应用版本号
     */
    public static final String APP_VERSION = "1.0.0";

    // 竖屏 portrait 横屏 sensorLandscape
    // 自动旋转 unspecified
    public static final String SCREEN_ORIENTATION = "sensorLandscape";

    /**
     * 当前渠道号
     */
    public static final String CHANNEL_ = "google";

    public static final String APP_ID = "705";
    public static final String YYWL_APP_ID = "YOUR_YYWL_APP_ID";

    public static final boolean IS_TEST_PAY = false;

    public static final String PROTOCOL_SERVICE = "http://www.studio.example/service.html";
    public static final String PROTOCOL_PRIVATET = "http://www.studio.example/hw_private.html";
    public static final String CONTACT = "http://www.studio.example/contact.html";
    // 游戏服务器 (the system property "game.server" overrides it)
    public static final String GAME_SERVER = "http://www.studio.example/game";


    //admob
    public static final String GOOGLE_AD_APPID = "YOUR_ADMOB_APP_ID";

    public static final String ADMOB_BANNER = "";
    public static final String ADMOB_INTERSTITIAL = "";
    public static final String ADMOB_VIDEO = "";

    public static final String MAXAD_BANNER = "YOUR_MAX_BANNER_ID";
    public static final String MAXAD_INTERSTITIAL = "YOUR_MAX_INTERSTITIAL_ID";
    public static final String MAXAD_VIDEO = "YOUR_MAX_VIDEO_ID";

    //GameAnalytics
    public static final String GAMEANALYTICS_KEY = "";
    /**
     * Passed to initGameanalyticsSdk's reflective initSdk call as its third argument, after the
     * activity and GAMEANALYTICS_KEY, so the two values must stay in that order.
     */
    public static final String GAMEANALYTICS_SECRET = "";

    //Topon
    public static final String AT_APPID = "";
    public static final String AT_APPKEY = "";

    public static final String AT_INTERSTITIAL_LAND = "";
    public static final String AT_VIDEO_LAND = "";


    public static final String AT_NATIVE_LEFT = "";
    public static final String AT_NATIVE_RIGHT = "";

    public static final String AT_NBANNER = "";

    public static final String AT_SPLASH = "";
    public static final String AT_VIDEO = "";
    public static final String AT_INTERSTITIAL = "";

    public static final String AT_BANNER = "";

    public static final String AT_CUSTOM = "";
}
