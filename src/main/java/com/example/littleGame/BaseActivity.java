/*
 * Base for the game screens. It holds the screen's GameUtil, dims and wires the home button,
 * starts the pay and ad SDKs after the permission check, and forwards resume and pause to the ad
 * SDK. A Timer checks for an interstitial ad every 30 seconds, but each check does something only
 * after openTimedTask has been called. The Timer is created once by initTimedTask and cancelled in
 * onDestroy. Subclasses set appId and override the empty hooks.
 */
package com.example.littleGame;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.calsanex.zaqmxw.R;
import com.example.littleGame.game.GameUtil;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.javascript.service.SdkManager;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import java.util.Timer;
import java.util.TimerTask;

import wendu.dsbridge.DWebView;

/**
 * What every game screen shares: its game, the home button, the SDKs and the timed ad check.
 */
public class BaseActivity extends Activity {
    /** How often the timed task checks for an interstitial ad. */
    static final long TIMED_TASK_PERIOD = 30 * 1000;

    // 游戏id
    protected String appId = "";
    /**
     * Null until initGameUtil runs, so getGameUtil returns null before then; myWebConfig reads the
     * game folder through getGameUtil.
     */
    protected GameUtil mGameUtil;
    private Timer mTimer;
    private boolean isTimedTaskOpen = false;

    public void initGameUtil(DWebView webView) {
        // appId is read at this moment, so a subclass must set it first or the GameUtil is built
        // for "".
        mGameUtil = new GameUtil(this, appId);
    }

    public GameUtil getGameUtil() {
        return mGameUtil;
    }

    /**
     * Press feedback on an image button: it dims while pressed.
     */
    public void setClickAction(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.6f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the touch unconsumed, so the view's click listener, such
                // as the home button's in initUI, still fires.
                return false;
            }
        });
    }

    public void initUI() {
        View homeBtn = findViewById(R.id.btn_game_home);
        setClickAction(homeBtn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openCommonMall is empty here, so what the home button does depends on the
                // subclass override.
                openCommonMall();
            }
        });
    }

    /**
     * Hooks for the screens; no-ops here.
     */
    public void openCommonMall() {
    }

    protected void OnReset() {
    }

    public void pauseWebview() {
    }

    public void resumeWebview() {
    }

    public void initSdks() {
        SdkManager.getInstance().checkAndRequestPermissions(this, new Runnable() {
            @Override
            public void run() {
                // Runs only when SdkManager calls back after its permission check;
                // BaseActivity.this is needed because plain this is the Runnable.
                ReflectionCallUtil.initGooglePay(BaseActivity.this);
                AdSdkInterfaceManager.getInstance().preLoad(BaseActivity.this);
            }
        });
    }

    public void openTimedTask() {
        isTimedTaskOpen = true;
    }

    /**
     * While the screen is open, checks for an interstitial ad on the UI thread every period.
     */
    public void initTimedTask() {
        // A second call would otherwise start another Timer and double the checks.
        if (mTimer != null) return;
        mTimer = new Timer();
        // With delay and period both at TIMED_TASK_PERIOD, the first check comes 30 s after the
        // call and then every 30 s.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isTimedTaskOpen) {
                    // The TimerTask runs on the Timer's own thread, so showing the ad is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameUtil.needShowInterstitialAd();
                        }
                    });
                }
            }
        }, TIMED_TASK_PERIOD, TIMED_TASK_PERIOD);
    }

    /**
     * The name of this screen for the ad SDK.
     */
    public String getSceneName() {
        // For example, a subclass MiniGamePortrait with appId "abc" gives "MiniGamePortrait:abc".
        return getClass().getSimpleName() + ":" + appId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdSdkInterfaceManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdSdkInterfaceManager.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // This stops further runs; a check already posted to the UI thread can still run, and
        // needShowInterstitialAd skips finishing screens.
        if (mTimer != null) mTimer.cancel();
        super.onDestroy();
    }
}
