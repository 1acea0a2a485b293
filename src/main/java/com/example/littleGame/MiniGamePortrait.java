package com.example.littleGame;

import android.content.Intent;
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
 * 游戏锁定成竖屏时使用这个类
 */
public class MiniGamePortrait extends BaseActivity {

    private DWebView dwebView;

    /**
     * Set by sendTDData(1) in onCreate and read by sendTDData(2) in onDestroy to get the session
     * length.
     */
    private long startTime = 0;
    /**
     * Static, so it is shared by every instance; openCommonMall sets it and the next onResume
     * clears it.
     */
    private static boolean isJumpToMall = false;

    //判断是否是H5服务器加载
    private Boolean isRunAndServer = false;
    /**
     * Only created when isRunAndServer is true; otherwise it stays null, which is why every
     * lifecycle use checks for null.
     */
    private myAndServer andServer;
    /**
     * Static; taken from mGameUtil in onCreate and used as the value in the statistics map.
     */
    private static String gameName = "";
    private static String gameid = "";

    /**
     * Does nothing unless the game is served by the local server. The page is loaded only from
     * the first onStarted, so nothing is loaded if the server fails to start, and the restarts in
     * onRestart and onResume keep the running game.
     */
    private void initAndServer() {
        if (!isRunAndServer) return;
        andServer = new myAndServer();
        andServer.setContext(this);
        andServer.setListerner(new myAndServer.myAndServerListerner() {
            @Override
            public void onStarted() {
                final String demoUrl = "http://" + "localhost" + ":" + andServer.GetCurPort().toString() + "/index.html";
                // getUrl is non-null once any page has been loaded, so later onStarted calls after
                // server restarts leave the page alone.
                if (dwebView.getUrl() == null) dwebView.loadUrl(demoUrl);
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
        // The listener is attached before the server starts, so the first onStarted is not missed.
        andServer.initServer();
        andServer.StartServer();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);

        DataStatistics.onPushData(this, "游戏进程", "启动");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String gameid = (String) bundle.get("gameid");
            String userid = (String) bundle.get("userid");
            Log.e("TEST_LIU", "onCreate: 2222222222222222");
            // Both ids must be present before appId is set and the default list is initialised;
            // otherwise appId keeps whatever BaseActivity gave it.
            if (gameid != null && userid != null) {
                appId = gameid;
                PersistenceData.getInstance().InitDefaultList();
            }
        }

        dwebView = findViewById(R.id.webview);

        // Must run before the mGameUtil reads just below, which depend on it.
        initGameUtil(dwebView);

        // Chooses between loading from a file and serving through the local server further down.
        isRunAndServer = mGameUtil.isH5Game();
        gameName = mGameUtil.getGameName();

        ViewGroup mainView = findViewById(R.id.main);
        UIHelper.ShowDrawerMatrix(this, mainView);

        if (mGameUtil.isOpenSplashAd()) {
            DataStatistics.onPushData(this, "游戏进程", "开屏展示广告");
            AdSdkInterfaceManager.getInstance().showSplashAd(this);
        }
        // This is a static switch, so it turns on remote debugging for every WebView in the
        // process.
        DWebView.setWebContentsDebuggingEnabled(true);
        // JsApi goes in the default namespace (null); the storage and ad bridges sit under the
        // "ls" and "ad" namespaces.
        dwebView.addJavascriptObject(new JsApi(this), null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this, null), "ad");
        WriteHandlingWebViewClient writeHandlingWebViewClient = new WriteHandlingWebViewClient(dwebView);
        writeHandlingWebViewClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        writeHandlingWebViewClient.setPageFinishedCallback(new WebviewPageFinishedCallBack() {
            @Override
            public void onFinish(WebView view, String url) {
                // Only pages whose URL contains index.html or test.html dismiss the loading view;
                // other navigations leave it showing.
                if (url.indexOf("index.html") > -1 || url.indexOf("test.html") > -1) {
                    // Once the view has been removed, this lookup returns null, so later page
                    // finishes do nothing.
                    if (findViewById(R.id.lading_view) != null) {
                        final ViewGroup rootView = findViewById(R.id.main);
                        Animation animation = AnimationUtils.loadAnimation(MiniGamePortrait.this, R.anim.f_out);
                        findViewById(R.id.lading_view).startAnimation(animation);
                        // The 800 ms delay lets the fade-out animation play before the view is
                        // taken out of the layout.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rootView.removeView(findViewById(R.id.lading_view));
                            }
                        }, 800);
                    }
                }
            }
        });
        //设置好回调后，再setWebViewClient
        dwebView.setWebViewClient(writeHandlingWebViewClient);

        if (mGameUtil.isGame()) {
            // The JS file is injected before the page is loaded on the next lines.
            GameInstaller.InjectionJSFile(this, mGameUtil.getGameEntryPath());
        }
        if (!isRunAndServer) {
            dwebView.loadUrl("file://" + mGameUtil.getGameEntryPath());
        } else {
            initAndServer();
        }
        initUI();
        // Records the start time that onDestroy uses to work out the session length.
        sendTDData(1);
        openTimedTask();
        initTimedTask();
        initRandomButton();
    }


    private void initRandomButton() {
        //Mark 游戏详情，随机游戏入口按钮
        ImageView randomGameButton = findViewById(R.id.random_game_button);
        setClickAction(randomGameButton);
        randomGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameUtil gameUtil = getGameUtil();
                gameUtil.randomPalyGame();
            }
        });
    }

    /* 刷新游戏 */
    @Override
    protected void OnReset() {
        super.OnReset();
        dwebView.reload();
    }


    @Override
    protected void onDestroy() {
        // Called before anything is torn down, so startTime still holds the value set in onCreate.
        sendTDData(2);
        DataStatistics.onPushData(this, "游戏进程", "退出");
        super.onDestroy();
        dwebView.destroy();
        // The server is stopped only after the WebView that used it has been destroyed.
        if (isRunAndServer && andServer != null) andServer.StopServer();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("TEST_LIU", "onNewIntent: MiniGameLandscape");
    }

    // Mark 打开商城
    @Override
    public void openCommonMall() {
        super.openCommonMall();
        isJumpToMall = true;
        Intent intent = new Intent(MiniGamePortrait.this, StartGameActivity.class);
        intent.putExtra("type", "formall");
        intent.putExtra("screenOrientation", "portrait");
        // REORDER_TO_FRONT brings an existing StartGameActivity forward instead of stacking a new
        // one; the extras ask it to open the mall in portrait.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * An argument of 1 stores the start time and an open entry; any other value builds a duration
     * entry.
     */
    private void sendTDData(int isopen) {
        Map<String, String> resultMap = new HashMap<>();

        long curTime = System.currentTimeMillis();
        if (isopen == 1) {//1是打开，2是关闭
            startTime = curTime;
            resultMap.put("游戏打开", gameName);
        } else {
            // The duration is in whole seconds. For example, 250 s falls into bucket 300, and
            // 1,500 s exceeds every bound and keeps the default 1000.
            int time = (int) (curTime - startTime) / 1000;
            int secitem = 1000;
            int[] item = {100, 300, 500, 800, 1000};
            for (int i = 0; i < item.length; ++i) {
                if (time <= item[i]) {
                    secitem = item[i];
                    break;
                }
            }
            resultMap.put("游戏时长" + secitem, gameName);
        }
    }

    protected void onPause() {
        super.onPause();
        //Mark 从游戏返回时，打开插屏广告
        GameUtil.needShowInterstitialAd();
        // The page's audio is suspended through its handler before the WebView is paused; onResume
        // does the same steps in reverse order.
        dwebView.callHandler("audio_suspend", new Object[]{});
        dwebView.onPause();
    }

    protected void onResume() {
        super.onResume();
        Log.e("TEST_LIU", "onResume: MiniGamePortrait");
        DataStatistics.onPushData(this, "游戏进程", "进入前台");
        if (isJumpToMall) {
            isJumpToMall = !isJumpToMall;
        }
        dwebView.onResume();
        dwebView.callHandler("audio_resume", new Object[]{});


        // The flag is cleared before the reload, so a single loss of the WebGL context causes only
        // one reload.
        if (mGameUtil != null && mGameUtil.isWebGlLost()) {
            mGameUtil.setWebGlLost(false);
            dwebView.reload();
        }

        // Coming back from the background runs both onRestart and onResume, so the server is
        // restarted in each.
        if (isRunAndServer && andServer != null) {
            andServer.StopServer();
            andServer.StartServer();
        }
        // Runs on every resume, so this activity is pushed onto the stack each time it comes to
        // the foreground.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isRunAndServer && andServer != null) {
            andServer.StopServer();
            andServer.StartServer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataStatistics.onPushData(this, "游戏进程", "进入后台");
        // The server is stopped whenever the activity is no longer visible; onRestart and onResume
        // start it again.
        if (isRunAndServer && andServer != null) andServer.StopServer();
    }
}
