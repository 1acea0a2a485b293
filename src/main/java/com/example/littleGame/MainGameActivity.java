/*
 * Runs the home screen's game inside a bridged WebView. onCreate registers the JavaScript objects
 * and web client, then either opens the agreement screen (request code 8225) or initialises the
 * SDKs and game at once; both routes end in initMainGameActivity. Its install step leads to
 * initHomeBtn, whose login request sets the home button's visibility and then starts the content,
 * through a local HTTP server for H5 games or by loading the entry file from disk. A loading
 * dialog covers the screen until two seconds after the page load is issued. Lifecycle callbacks
 * pause audio, reload after WebGL loss and stop or restart the server.
 */
package com.example.littleGame;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.myWebSite.myAndServer;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.calsanex.zaqmxw.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.json.JSONException;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.WriteHandlingWebViewClient;

/**
 * 主页游戏类
 * 使用DSBridge WebView
 */

public class MainGameActivity extends BaseActivity {

    /**
     * Fixed id used both as appId and as the game id handed to GameInstaller.
     */
    private static String gameid = "morning_yy";
    private DWebView dwebView;
    private myAndServer andServer;
    /**
     * Set in onCreate from isH5Game; it chooses the local-server path over the file path and gates
     * the server stops and restarts in onStop, onResume and onDestroy.
     */
    private Boolean isRunAndServer = false;
    private JsApi jsapi;
    /**
     * Created in initMainGameActivity and set to null by whichever two-second timer dismisses it.
     */
    private LoadingDialog loadingDialog;

    /// 开启服务器
    private void initAndServer() {
        // Without the H5 flag no server is created, so andServer stays null and the lifecycle null
        // checks skip it.
        if(!isRunAndServer)
        {
            return;
        }
        andServer = new myAndServer();
        andServer.setContext(this);
        andServer.setListerner(new myAndServer.myAndServerListerner() {

            @Override
            public void onStarted() {
                // onStarted fires again each time onResume restarts the server; only the first
                // start loads index.html and schedules the dialog dismissal, so a restart does not
                // reload the running game.
                if(isFirsetStart) {
                    String url = "http://localhost:" + andServer.GetCurPort().toString() + "/index.html";
                    dwebView.loadUrl(url);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling inside the task ends the Timer's thread once this single
                            // task has run.
                            timer.cancel();
                            loadingDialog.quit();
                            loadingDialog = null;
                        }
                    }, 2000);
                }
                isFirsetStart = false;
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
        // initServer comes before StartServer; onStarted runs once the server is up.
        andServer.initServer();
        andServer.StartServer();
    }

    /// 初始化WEBVIEW 广告平台
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maingame);
        // Hidden until initDowloadTips decides to show it for the day.
        setDowloadTipsVisible(false);
        appId = gameid;
        dwebView = findViewById(R.id.webview);
        initGameUtil(dwebView);
        // Depends on initGameUtil having set mGameUtil just before.
        this.isRunAndServer = mGameUtil.isH5Game();
        // Remote debugging of web contents is enabled only in debuggable builds.
        DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        jsapi = new JsApi(this);
        // The JsApi instance is kept in a field because the home button calls it directly; the
        // other two objects are registered under the "ls" and "ad" namespaces.
        dwebView.addJavascriptObject(jsapi, null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this, null),"ad");
        WriteHandlingWebViewClient  mClient = new WriteHandlingWebViewClient(dwebView);
        mClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        dwebView.setWebViewClient(mClient);
        // Until the agreement is confirmed, SDK and game setup waits for the permission screen to
        // return in onActivityResult.
        if (!PersistenceData.getInstance().isConfirmUserAgreement()) {
            jumpToPermissionActivity();
            return;
        }
        initSdks();
        initMainGameActivity();
    }

    private void initMainGameActivity() {
        AdSdkInterfaceManager.getInstance().initSdk(this);
        loadingDialog = new LoadingDialog(this,findViewById(R.id.loading_parent));
        loadingDialog.setText(R.string.check_tip);
        loadingDialog.hideOprationBtn();
        // The success and the error callback both go on to initHomeBtn on the UI thread, so a
        // failed install still starts the game.
        GameInstaller.doLogic(getApplicationContext(), MainGameActivity.gameid, new GameInstaller.InstallHandler() {
            @Override
            public void complete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initHomeBtn();
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initHomeBtn();
                    }
                });
            }
        });
    }
    /// 初始化开屏广告
    private void loadSplash()
    {
        // Skipped when the game's settings do not enable a splash ad.
        if(mGameUtil.isOpenSplashAd())
        {
            AdSdkInterfaceManager.getInstance().showSplashAd(this);
        }
    }
    /// 与H5交互
    public void initWebView()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadSplash();
                // 初始化升级模块
                initDowloadTips();
                // 默认加载出主页
                String infile = mGameUtil.getGameEntryPath();
                // Only game entries get the extra script injected into the entry file before it is
                // loaded.
                if( mGameUtil.isGame()) {
                    GameInstaller.InjectionJSFile(MainGameActivity.this, mGameUtil.getGameEntryPath());
                }
                dwebView.loadUrl("file://"+infile);
                openTimedTask();
                initTimedTask();
                // Same two-second dismissal as the server path, so the loading dialog covers the
                // first moments of the page load.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        loadingDialog.quit();
                        loadingDialog = null;
                    }
                },2000);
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
        super.onDestroy();
        // The WebView is destroyed after the base teardown; the server is stopped only on the H5
        // path.
        dwebView.destroy();
        if(isRunAndServer && andServer != null)
        {
            andServer.StopServer();
        }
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
        // Targets StartGameActivity explicitly; the extras tell it the launch came from the mall
        // route and ask for landscape.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, StartGameActivity.class);
        intent.putExtra("type", "formall");
        intent.putExtra("screenOrientation", "landscape");
        // 已存在的Activity移到前台
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Starting is posted to the UI thread so openCommonMall can also be invoked from a non-UI
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                MainGameActivity.this.startActivity(intent);
            }
        });
       
    }
    /// onStop回调
    @Override
    protected void onStop() {
        super.onStop();
        // The server is stopped whenever the activity leaves the screen and is started again in
        // onResume.
        if(isRunAndServer && andServer != null)
        {
            andServer.StopServer();
        }

    }
    /// onPause回调
    @Override
    protected void onPause() {
        // dwebView.onPause runs before super here, and then the page is asked through the
        // "audio_suspend" handler to silence itself.
        dwebView.onPause();
        super.onPause();
        dwebView.callHandler("audio_suspend", new Object[] { });
        // 游戏暂停时，如果当前是游戏 则需要播放插屏广告
        GameUtil.needShowInterstitialAd(); // 会自动检测当前是否需要播放
    }
    /// onResume回调
    @Override
    protected void onResume() {
        dwebView.onResume();
        super.onResume();
        // Counterpart of the "audio_suspend" call in onPause.
        dwebView.callHandler("audio_resume", new Object[] { });

        // The flag is cleared before the reload, so a lost WebGL context causes one reload and
        // later resumes do not reload again.
        if( mGameUtil!= null && mGameUtil.isWebGlLost()) {
            mGameUtil.setWebGlLost(false);
            dwebView.reload();
        }
        if(isRunAndServer && andServer != null)
        {
            // Stop then start rebuilds the server after onStop; onStarted then sees isFirsetStart
            // false and leaves the page alone.
            andServer.StopServer();
            andServer.StartServer();
        }
    }

    // startGame成功后 隐藏或显示
    private void homeBtnVisible(boolean visible)
    {
        // Posts to the UI thread so the HTTP response callback may call it from any thread.
        MainGameActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                ImageView homeBtn = MainGameActivity.this.findViewById(R.id.btn_game_home);
                // INVISIBLE keeps the button's space in the layout, unlike GONE.
                homeBtn.setVisibility(visible  ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    // 初始化主页Home按键
    private void initHomeBtn()
    {
        ImageView homeBtn = this.findViewById(R.id.btn_game_home);
        this.setClickAction(homeBtn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(jsapi != null)
                {
                    try {
                        jsapi.openMiniGamePlatform(null);
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        });
        // Stays hidden until the login response decides whether this is the online version.
        homeBtn.setVisibility(View.INVISIBLE);
        // 获取官方配置
        HttpUtils.androidLogin(new HttpResponseCall(){
            @Override
            public void onResponse(Object result) {

                Log.d("xhr_yywl", "onResponse: "+ result.toString());
                try{
                    // Any exception from the config or version checks is logged and swallowed, so
                    // the content still starts below.
                    DataManager.getInstance().getServerAdConfig("dc_pb_store_and_juzhen");
                    // Online builds show the home button and request the game matrix; other builds
                    // only update the day flag.
                    boolean isOnlineVersion =  GameUtil.isOnlineVersion();
                    // 设置主页隐藏或显示
                    homeBtnVisible(isOnlineVersion);
                    // 线上版本的矩阵
                    if(isOnlineVersion) {
                        initGameMattix();
                    }else
                    {
                        PersistenceData.getInstance().updateDayTimeFlag();
                    }
                } catch (Exception exception)
                {
                    Log.e("xhr_yywl", "Exception: ",exception);
                }
                // The content starts after the config work whether or not that work threw.
                if(isRunAndServer)
                {
                    initAndServer();
                }else
                {
                    initWebView();
                }
            }
            @Override
            public void onError(Exception e) {
                // On a failed login the file path is used without checking isRunAndServer, and the
                // home button stays hidden.
                initWebView();
            }
        });
    }
    // 初始化矩阵
    private void initGameMattix()
    {
        HttpUtils.allYYGamedata(new HttpResponseCall(){
            @Override
            public void onResponse(Object result) {
                MainGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void jumpToPermissionActivity()
    {
        Intent intent = new Intent(this, PermissionActivityLand.class);
        // 8225 is the request code that onActivityResult matches.
        startActivityForResult(intent,8225);
    }
    /// PermissionActivity返回后
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 8225: 权限页面的请求码
        if (requestCode == 8225) {
            // Runs for any result code from the permission screen; here game setup precedes
            // initSdks, the reverse of the order in onCreate.
            initMainGameActivity();
            initSdks();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    private void setDowloadTipsVisible(boolean Visible)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = MainGameActivity.this.findViewById(R.id.dowloadErgeTips);
                // The lookup may return null if the layout lacks the banner, and the call then
                // does nothing.
                if(relativeLayout!= null) {
                    // GONE removes the banner from the layout rather than only hiding it.
                    relativeLayout.setVisibility(Visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
    // 初始化下载提示
    private void initDowloadTips()
    {
        // Shown only when both hold: a new day according to PersistenceData and an online version.
        if(PersistenceData.getInstance().isNewDay() && GameUtil.isOnlineVersion()) {
            RelativeLayout rl = this.findViewById(R.id.dowloadErgeTips);
            setDowloadTipsVisible(true);
            ImageView dowloadBtn = this.findViewById(R.id.download_btn);
            dowloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the banner before leaving for the market, so it is gone on return.
                    MainGameActivity.this.setDowloadTipsVisible(false);
                    String packageName = DataManager.getInstance().getErgePackageName();
                    String url = DataManager.getInstance().getErgeDownloadUrl();
                    GameUtil.goToMarket(MainGameActivity.this,packageName,url);
                }
            });
            setClickAction(dowloadBtn);
            Timer timer = new Timer();
            // Hides the banner after 15 seconds if it has not been tapped.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Called from the Timer thread; setDowloadTipsVisible posts the change to the
                    // UI thread. The timer's thread ends with this one task.
                    timer.cancel();
                    MainGameActivity.this.setDowloadTipsVisible(false);
                }
            }, 15000);
        }
    }
    /**
     * Time of the last back press that showed the toast; starting at zero means the first press
     * always shows it.
     */
    private long exitTime = 0;
    /// 点击返回键
    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms: a press at t=10000 shows the toast and records
        // 10000; one at t=11500 differs by 1500 and exits, while one at t=12500 differs by 2500
        // and only shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            // No toast while the activity is already finishing.
            if(!isFinishing()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.quit), Toast.LENGTH_SHORT).show();
            }
            exitTime = System.currentTimeMillis();
        } else {
            // Closes the mini game activities held in ActivityStack before this one goes.
            ActivityStack.getInstance().clearAllMinigame();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //移除Activity堆栈
                finishAndRemoveTask();
            } else {
                // Fallback for versions before Lollipop, where finishAndRemoveTask does not exist.
                finish();
            }
        }
    }

    /**
     * Cleared after the first onStarted, so server restarts on resume do not reload the page.
     */
    boolean isFirsetStart = true;

    void checkShowTips(Runnable r)
    {

        // Runs the given task at once on the calling thread.
        r.run();
    }
}
