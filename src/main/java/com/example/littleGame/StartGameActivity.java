package com.example.littleGame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.UIHelper;

/**
 * The launcher and the mini-game platform: the game matrix. From the launcher it also opens the
 * home game; every screen's home button brings it back with type "formall".
 */
public class StartGameActivity extends Activity {
    private FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        setContentView(root);
        applyOrientation(getIntent());
        if (!"formall".equals(getIntent().getStringExtra("type"))) {
            startActivity(new Intent(this, MainGameActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        applyOrientation(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The matrix may have come from the server since the last time.
        PersistenceData.getInstance().InitDefaultList();
        root.removeAllViews();
        UIHelper.ShowDrawerMatrix(this, root);
    }

    private void applyOrientation(Intent intent) {
        String orientation = intent.getStringExtra("screenOrientation");
        if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
