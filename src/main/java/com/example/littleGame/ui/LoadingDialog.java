/*
 * Full-screen overlay added to the parent as soon as it is constructed, with a message, set
 * through setText, and a retry button that can be hidden. quit removes it by posting to the UI
 * thread.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsanex.zaqmxw.R;

/**
 * A loading overlay over the screen, with a text and an operation button.
 */
public class LoadingDialog {
    private final Activity mActivity;
    private final ViewGroup mParent;
    private final LinearLayout mView;
    private final TextView mText;
    private final Button mOprationBtn;

    public LoadingDialog(Activity activity, ViewGroup parent) {
        mActivity = activity;
        mParent = parent;
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setGravity(Gravity.CENTER);
        mView.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        // A clickable overlay takes the touches, so views under it cannot be tapped while it
        // shows.
        mView.setClickable(true);
        mText = new TextView(activity);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(20);
        mView.addView(mText);
        mOprationBtn = new Button(activity);
        mOprationBtn.setText(R.string.retry);
        mView.addView(mOprationBtn);
        // Added in the constructor, so it covers the parent at once; no separate show call.
        parent.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setText(int resId) {
        mText.setText(resId);
    }

    public void hideOprationBtn() {
        mOprationBtn.setVisibility(View.GONE);
    }

    /**
     * Removes the overlay; callable from any thread.
     */
    public void quit() {
        // removeView must run on the UI thread; posting it lets install callbacks on worker
        // threads call quit.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mParent.removeView(mView);
            }
        });
    }
}
