/*
 * Landscape version of the permission flow. It shows the agreement dialog over an empty
 * FrameLayout and blocks the back key while the dialog is up. checkAndRequestPermissions requests
 * whichever of the phone-state and external-storage permissions are missing. The result callback
 * then saves the request time, initialises ApplicationHelper and finishes, whether or not the
 * permissions were granted. When nothing is missing, the activity just finishes and
 * ApplicationHelper.init is not called on that path.
 */
package com.example.littleGame;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.AgreeMentDialog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.ApplicationHelper;

/**
 * 横屏权限申请
 */
public class PermissionActivityLand extends Activity {
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * This list lives on the activity and is never cleared, so a repeated check would add the same
     * entries again.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        AgreeMentDialog agreeMentDialog = new AgreeMentDialog(this);
        agreeMentDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is reported as handled, so it cannot close the activity while the dialog is
        // showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 拦截取消事件
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void checkAndRequestPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 检查权限
        for (String permission : permissions) {
            // Permissions that are already granted are skipped; if nothing is missing, the
            // activity finishes without making a request.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(permission);
            }
        }

        // 有权限没有通过，需要申请
        if (mNeedRequestPMSList.size() > 0) {
            String[] strings = new String[mNeedRequestPMSList.size()];
            //把集合转数组
            mNeedRequestPMSList.toArray(strings);
            //参1 上下文，参2 请求的权限数组，参3 请求码
            ActivityCompat.requestPermissions(this, strings, REQUEST_PERMISSIONS_CODE);
        } else {
            finish();
        }
    }

    //权限申请结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is the only check; the grant results are ignored, so a denial still
        // saves the time and initialises ApplicationHelper.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            PersistenceData.getInstance().saveRequestPermissionsTime();
            // 初始化ApplicationHelper
            ApplicationHelper.init(getApplicationContext());
            finish();
        }
    }
}
