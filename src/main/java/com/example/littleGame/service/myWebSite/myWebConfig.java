package com.example.littleGame.service.myWebSite;

import android.content.Context;

import com.example.littleGame.BaseActivity;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

import java.io.File;

/**
 * Serves the folder of the game being played: the context is the screen that started the server.
 */
public class myWebConfig implements WebConfig {
    @Override
    public void onConfig(Context context, Delegate delegate) {
        if (context instanceof BaseActivity) {
            String entry = ((BaseActivity) context).getGameUtil().getGameEntryPath();
            delegate.addWebsite(new StorageWebsite(new File(entry).getParent()));
        }
    }
}
