/*
 * Hosts one mini game in landscape inside a bridged WebView, identified by the gameid and userid
 * extras of its launch intent. onCreate sets up the JavaScript objects, a page-finished hook that
 * fades out the loading view, and the splash ad. After an 800 ms delay it forces landscape and
 * starts the content, from a local HTTP server for H5 games or from the entry file on disk.
 * startTime and sendTDData measure play time from the page load to onDestroy and sort it into
 * coarse buckets. Lifecycle callbacks pause audio, stop and restart the server, and push this
 * screen onto ActivityStack.
 */
package com.example.littleGame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.service.myWebSite.myAndServer;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.calsanex.zaqmxw.R;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.WebviewPageFinishedCallBack;
import wendu.dsbridge.WriteHandlingWebViewClient;

/**
 * 游戏类
 * 使用DSBridge WebView
 */

public class MiniGameLandscape extends BaseActivity {

    // 游戏开始时间
    long startTime = 0;
    /**
     * Static, so it outlives a single instance; set by openCommonMall and consumed by the next
     * onResume.
     */
    private static boolean isJumpToMall = false;
    /**
     * Set in onCreate from isH5Game; it selects the server path and gates the server stops and
     * restarts in onStop, onResume and onDestroy.
     */
    private Boolean isRunAndServer = false;
    // 游戏英文名字
    private static String gameName = "";
    // 游戏id
    private static String gameid = "";


    // 网页
    private DWebView dwebView;
    private myAndServer andServer;
    /**
     * Returns early without the H5 flag, so andServer stays null and the lifecycle null checks
     * skip it.
     */
    private void initAndServer() {
        if(!isRunAndServer)
        {
            return;
        }
        andServer = new myAndServer();
        andServer.setContext(this);
        andServer.setListerner(new myAndServer.myAndServerListerner() {

            @Override
            public void onStarted() {
                String url = "http://localhost:"+andServer.GetCurPort().toString()+"/index.html";
                // Only the first start loads the page; a restart on resume keeps the running game.
                if(dwebView.getUrl() == null) dwebView.loadUrl(url);
            }

            @Override
            public void onStopped() {
                System.out.println("onStopped");
            }

            @Override
            public void onException(Exception e) {
                System.out.println(e.toString());
            }
        });
        // initServer comes before StartServer; the listener above loads the page once the port is
        // known.
        andServer.initServer();
        andServer.StartServer();
    }
    /// Create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Provisional value; on the file path initWebView resets it through sendTDData(1) when the
        // page load is issued.
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_test2);
        DataStatistics.onPushData(this,"游戏进程","启动");

        // 处理数据
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Both extras must be present for the game id to be taken over; otherwise appId keeps
            // the value it already held.
            String newGameId = (String)extras.get("gameid");
            String newUserId = extras.get("userid") != null ? extras.get("userid").toString() : null;
            if (newGameId != null && newUserId != null) {
                appId = newGameId;
                // 初始化持久类
                PersistenceData.getInstance().InitDefaultList();
            }
        }
        dwebView = findViewById(R.id.webview);
        initGameUtil(dwebView);
        // Stored statically so that sendTDData can label its data with it.
        MiniGameLandscape.gameName = mGameUtil.getGameName();
        this.isRunAndServer = mGameUtil.isH5Game();
        // Debugging of web contents is enabled only in debuggable builds.
        DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        dwebView.addJavascriptObject(new JsApi(this), null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this, null),"ad");

        WriteHandlingWebViewClient  mClient = new WriteHandlingWebViewClient(dwebView);
        mClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        mClient.setPageFinishedCallback(new WebviewPageFinishedCallBack() {
            @Override
            public void onFinish(WebView webView, String url) {
                // Only pages whose URL contains index.html or test.html end the loading screen;
                // other page loads leave it in place.
                if(url.indexOf("index.html") > -1 || url.indexOf("test.html") > -1) {
                    // Once the loading view has been removed, later page finishes such as reloads
                    // find it null and do nothing.
                    if(findViewById(R.id.lading_view) != null) {
                        final ViewGroup parent = findViewById(R.id.main);
                        Animation mAnima = AnimationUtils.loadAnimation(MiniGameLandscape.this, R.anim.f_out);
                        findViewById(R.id.lading_view).startAnimation(mAnima);
                        // 计划延时
                        Handler handler = new android.os.Handler();
                        // The 1400 ms delay lets the fade-out animation play before the view is
                        // taken out of the main layout.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                parent.removeView(MiniGameLandscape.this.findViewById(R.id.lading_view));
                            }
                        }, 1400);
                    }
                }
            }
        });
        dwebView.setWebViewClient(mClient);
        // 初始化UI控件
        initUI();
        UIHelper.ShowDrawerMatrix(this,findViewById(R.id.main));
        // 判断是否打开了开屏广告
        if(mGameUtil.isOpenSplashAd())
        {
            // Statistics events are pushed before and after the splash ad call.
            DataStatistics.onPushData(this,"游戏进程","开屏展示广告");
            AdSdkInterfaceManager.getInstance().showSplashAd(this);
            DataStatistics.onPushData(this,"游戏进程","开屏广告关闭");
        }
       // After 800 ms, landscape is requested before the page or the server starts. The random
       // button is wired only after this delay, and nothing starts if the screen has closed by then.
       new android.os.Handler().postDelayed(
            new Runnable() {
                public void run() {
                    // onDestroy sets dwebView to null, so a screen closed within the 800 ms starts
                    // nothing.
                    if(dwebView == null) return;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // 默认加载出主页
                    if(!isRunAndServer)
                    {
                        initWebView();
                    }
                    else {
                        initAndServer();
                    }
                    // 初始化随机跳转
                    initRandomButton();
                }
            },
        800);
    }

    // 初始化随即跳转
    private void initRandomButton()
    {
        ImageView btnView = this.findViewById(R.id.random_game_button);
        this.setClickAction(btnView);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the choice and launch of another game to mGameUtil.
                mGameUtil.randomPalyGame();
            }
        });
    }

    /// 与H5交互
    public void initWebView()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 默认加载出主页
                String infile = mGameUtil.getGameEntryPath();
                // Only game entries get the script injected into the entry file before loading.
                if( mGameUtil.isGame()) {
                    GameInstaller.InjectionJSFile(MiniGameLandscape.this, infile);
                }
                dwebView.loadUrl("file://"+infile);
                // Records the open and restarts the play-time clock from the moment the page load
                // is issued.
                sendTDData(1);
                openTimedTask();
                initTimedTask();
            }
        });
    }

    /// OnReset回调
    @Override
    protected void OnReset() {
        super.OnReset();
        dwebView.reload();
    }
    /// onRestart回调
    @Override
    protected void onRestart() {
        super.onRestart();
        if(!isRunAndServer && andServer != null)
        {
            andServer.StopServer();
            andServer.StartServer();
        }
    }
    /// onDestroy回调
    @Override
    protected void onDestroy() {
        // The WebView is destroyed first and play time reported next; dwebView is cleared
        // afterwards, which is what the delayed start in onCreate checks.
        dwebView.destroy();
        DataStatistics.onPushData(this,"youxi","退出");
        sendTDData(2);
        if(isRunAndServer && andServer != null)
        {
            andServer.StopServer();
        }
        dwebView = null;
        super.onDestroy();
    }
    public void testJump()
    {
        openCommonMall();

    }
    /// onNewIntent回调
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /// 跳转去平台
    @Override
    public void openCommonMall()
    {
        super.openCommonMall();

        // Makes the next onResume request landscape again after returning from the mall screen.
        MiniGameLandscape.isJumpToMall = true;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, StartGameActivity.class);
        intent.putExtra("type", "formall");
        intent.putExtra("screenOrientation", "landscape");
        // 已存在的Activity移到前台
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Posted to the UI thread so the method may also be called from another thread.
        runOnUiThread(new Runnable() {
            public void run() {
                MiniGameLandscape.this.startActivity(intent);
            }
        });
    }
    /// onStop回调
    @Override
    protected void onStop() {
        super.onStop();
        DataStatistics.onPushData(this,"游戏进程","进入后台");
        // The server stops when the screen leaves and is restarted in onResume.
        if(isRunAndServer && andServer != null)
        {
            andServer.StopServer();
        }

    }
    /// onPause回调
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TEST_LIU","onPause: "+this.getLocalClassName());
        dwebView.onPause();
        // Asks the page to suspend its audio through the "audio_suspend" handler.
        dwebView.callHandler("audio_suspend", new Object[] { });
        // 游戏暂停时，如果当前是游戏 则需要播放插屏广告
          GameUtil.needShowInterstitialAd(); // 会自动检测当前是否需要播放
    }
    /// onResume回调
    @Override
    protected void onResume() {
        super.onResume();

        dwebView.onResume();
        dwebView.callHandler("audio_resume", new Object[] { });

        DataStatistics.onPushData(this,"游戏进程","进入前台");
        if(isJumpToMall)
        {
            // Negating the true flag resets it to false, so the orientation request happens once
            // per trip to the mall.
            isJumpToMall = !isJumpToMall;
            // USER_LANDSCAPE allows either landscape direction according to the user's rotation
            // setting, unlike the plain LANDSCAPE set in onCreate.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
       // The flag is cleared before the reload, so a WebGL context loss causes one reload only.
       if( mGameUtil!= null && mGameUtil.isWebGlLost()) {
           mGameUtil.setWebGlLost(false);
           dwebView.reload();
       }
       if(isRunAndServer && andServer != null)
       {
           // Stop then start rebuilds the server after onStop; onStarted sees a URL already loaded
           // and keeps the game running.
           andServer.StopServer();
           andServer.StartServer();
       }
        // 把页面置顶
        ActivityStack.getInstance().pushActivity(this);
    }
    /// 发送TDData
    private void sendTDData(int type){
        Map<String,String> map = new HashMap<>();
        long currentTime = System.currentTimeMillis();
        if(type != 1) {
            // Each long is cut to int before subtracting; the int difference still wraps to the
            // right span as long as the span stays under 2^31 ms, about 24.8 days.
            int playTime = (int)currentTime - (int)startTime;
            // Integer division already drops the fraction, e.g. 125999 ms gives 125 s.
            int playTimeIntSecond = (int)Math.floor(playTime / 1000);
            int third_secondStatistics = -1;
            int secondTime[] = {100,300,500,800,1000};
            // Picks the smallest bucket not below the seconds: 250 s gives 300, 100 s gives 100
            // and 0 s gives 100.
            for(int i = 0 ; i < 5 ; i++)
            {
                if(playTimeIntSecond <= secondTime[i])
                {
                    third_secondStatistics = secondTime[i];
                    break;
                }
            }
            // Play longer than 1000 s leaves the -1 marker and is counted as 1000, e.g. 1500 s
            // gives 1000.
            if(third_secondStatistics<=0)
            {
                third_secondStatistics = 1000;
            }
            // The key joins the duration label with the bucket, e.g. bucket 300, and the value is
            // the game name.
            map.put("游戏时长"+third_secondStatistics,MiniGameLandscape.gameName);
        }
        else {
            // Type 1 resets startTime so that the span is measured from the page load.
            startTime = currentTime;
            map.put("游戏打开",MiniGameLandscape.gameName);
        }
    }

    @Override
    public void pauseWebview() {
        super.pauseWebview();
        // Pauses the WebView in addition to the base behaviour.
        dwebView.onPause();
    }

    @Override
    public void resumeWebview() {
        super.resumeWebview();
        // Resumes the WebView in addition to the base behaviour.
        dwebView.onResume();
    }
}
