/*
 * Sets up the application once for each process it runs in. The WebView data directory and the
 * downloader are configured in every process. The ad SDK and the persistence context are set up
 * only in the process whose name equals the package name. ApplicationHelper is initialised here
 * only if the user agreement was already confirmed.
 */
package com.example.littleGame;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.example.littleGame.model.PersistenceData;
import com.liulishuo.filedownloader.FileDownloader;

import org.cocos2dx.javascript.ApplicationHelper;
import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.javascript.utils.ProcessUtil;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, because a WebView data directory suffix can only be set before any WebView
        // is used in the process.
        initWebViewDataDirectory(this);

        // Background request download service initialization
        FileDownloader.setupOnApplicationOnCreate(this);

        String processName = ProcessUtil.getCurrentProcessName(this);
        //只有当前进程名等于包名的时候执行初始化
        if (getApplicationContext().getPackageName().equals(processName)) {
            PersistenceData.getInstance().setContext(this);
            AdSdkInterfaceManager.getInstance().initSdk((Context) this);
            // Without a confirmed agreement, ApplicationHelper is left to the permission
            // activities, which call init after the permission request returns.
            if (PersistenceData.getInstance().isConfirmUserAgreement()) {
                // 初始化ApplicationHelper
                ApplicationHelper.init(this);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed while the base context is attached, so secondary dex files are available
        // before onCreate runs.
        MultiDex.install(base);
    }

    public static void initWebViewDataDirectory(Context context) {
        //适配9.0+的WebView多进程
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = ProcessUtil.getCurrentProcessName(context);
            // The main process keeps the default directory; each other process gets its own name
            // as the suffix, because from API 28 processes cannot share one WebView data
            // directory.
            if (!context.getPackageName().equals(processName)) { // 判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
