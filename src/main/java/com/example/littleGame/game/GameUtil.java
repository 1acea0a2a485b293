/*
 * Per-screen view of one installed game. It finds the entry page and lazily reads game.json from
 * the folder GameInstaller unpacks. Its static methods install and open matrix games:
 * GameInstaller downloads the game if needed, then the screen for the game's orientation is
 * started on the UI thread. They also throttle interstitial ads on the top ActivityStack screen
 * and open store pages. The interstitial timestamp is static, so it is shared across all screens.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/**
 * What a screen knows of its game (from the unpacked game.json), and opening games.
 */
public class GameUtil {
    /** The shortest time between two interstitial ads. */
    static final long INTERSTITIAL_INTERVAL = 60 * 1000;
    /**
     * Zero means no interstitial has been shown in this process yet.
     */
    private static long lastInterstitialTime = 0;

    private final Activity mActivity;
    private final String mAppId;
    private JSONObject mConfig;
    private boolean webGlLost = false;

    public GameUtil(Activity activity, String appId) {
        mActivity = activity;
        mAppId = appId;
    }

    public String getGameEntryPath() {
        return new File(GameInstaller.getGameDir(mActivity, mAppId), "index.html").getAbsolutePath();
    }

    public boolean isGame() {
        return new File(getGameEntryPath()).exists();
    }

    /**
     * A config read without error is cached. A missing or bad game.json gives a fresh empty object
     * that is not cached, so later calls retry, and the opt getters fall back to false or to
     * mAppId.
     */
    private JSONObject getConfig() {
        if (mConfig == null) {
            try {
                File file = new File(GameInstaller.getGameDir(mActivity, mAppId), "game.json");
                mConfig = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                return new JSONObject();
            }
        }
        return mConfig;
    }

    public boolean isH5Game() {
        return getConfig().optBoolean("isH5");
    }

    public boolean isOpenSplashAd() {
        return getConfig().optBoolean("openSplashAd");
    }

    public String getGameName() {
        return getConfig().optString("name", mAppId);
    }

    public boolean isWebGlLost() {
        return webGlLost;
    }

    public void setWebGlLost(boolean lost) {
        webGlLost = lost;
    }

    /**
     * Installs and opens another game of the matrix, picked at random.
     */
    public void randomPalyGame() {
        JSONArray games = DataManager.getInstance().getGameList();
        JSONArray others = new JSONArray();
        for (int i = 0; i < games.length(); i++) {
            // Skips the current game so a random pick never reopens it.
            if (!mAppId.equals(games.optJSONObject(i).optString("gameid"))) others.put(games.opt(i));
        }
        if (others.length() > 0) {
            // With three other games, nextInt(3) gives 0 to 2, one of them.
            installAndOpen(mActivity, others.optJSONObject(new Random().nextInt(others.length())));
        }
    }

    /**
     * Installs a game of the matrix, then opens it in the screen of its orientation.
     */
    public static void installAndOpen(final Activity activity, final JSONObject game) {
        // complete can be called on GameInstaller's background thread, which is why the start
        // below is posted with runOnUiThread.
        GameInstaller.doLogic(activity.getApplicationContext(), game.optString("gameid"), new GameInstaller.InstallHandler() {
            @Override
            public void complete() {
                // Only "portrait" picks MiniGamePortrait; any other value, or none, opens
                // MiniGameLandscape.
                Class<?> screen = "portrait".equals(game.optString("orientation")) ? MiniGamePortrait.class : MiniGameLandscape.class;
                final Intent intent = new Intent(activity, screen);
                intent.putExtra("gameid", game.optString("gameid"));
                intent.putExtra("userid", DataManager.getInstance().getUserId());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(intent);
                    }
                });
            }

            @Override
            public void onError(String error) {
                Log.e("GameUtil", "cannot open " + game + ": " + error);
            }
        });
    }

    public static boolean isOnlineVersion() {
        return PersistenceData.getInstance().getIsOnlineVersionCache();
    }

    /**
     * Shows an interstitial on the top game screen when the interval since the last one has passed.
     */
    public static void needShowInterstitialAd() {
        Activity top = ActivityStack.getInstance().getTopActivity();
        // instanceof is false for null, so an empty stack returns here too.
        if (!(top instanceof MiniGameLandscape || top instanceof MiniGamePortrait) || top.isFinishing()) return;
        long now = System.currentTimeMillis();
        // Example: last shown at 100000 ms, now 130000 ms; 30000 is under 60000, so nothing is
        // shown. With BaseActivity's 30 s timer, at most every second tick shows an ad.
        if (lastInterstitialTime != 0 && now - lastInterstitialTime < INTERSTITIAL_INTERVAL) return;
        // The time is set before the ad is requested, so the interval starts even if no ad
        // appears.
        lastInterstitialTime = now;
        AdSdkInterfaceManager.getInstance().showInterstitialAd(top);
    }

    /**
     * Opens the package's market page, or the URL in a browser when no market app answers.
     */
    public static void goToMarket(Activity activity, String packageName, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
