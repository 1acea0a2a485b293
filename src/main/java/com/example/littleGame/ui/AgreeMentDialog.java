/*
 * Builds and shows a modal agreement dialog with its text and two links that open
 * ProtocolWebViewActivity. Agreeing stores the flag in PersistenceData and, on the two permission
 * screens, continues to the permission request. Disagreeing finishes every activity of the task.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsanex.zaqmxw.R;
import com.example.littleGame.PermissionActivity;
import com.example.littleGame.PermissionActivityLand;
import com.example.littleGame.model.PersistenceData;

import org.cocos2dx.javascript.ProtocolWebViewActivity;

/**
 * The user agreement, shown by PermissionActivity and PermissionActivityLand.
 */
public class AgreeMentDialog {
    private final Activity mActivity;

    public AgreeMentDialog(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        // Padding is in pixels, not dp.
        content.setPadding(48, 24, 48, 0);
        TextView text = new TextView(mActivity);
        text.setText(R.string.agreement_text);
        content.addView(text);
        // The agreement link passes protocolType 1 and the privacy link 2 as the extra to
        // ProtocolWebViewActivity.
        content.addView(link(R.string.agreement_link, 1));
        content.addView(link(R.string.privacy_link, 2));
        // setCancelable(false) keeps back presses and outside taps from dismissing it, so one of
        // the two buttons must be pressed.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.agreement_title)
                .setView(content)
                .setCancelable(false)
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before the permission step, so the agreement stays recorded even
                        // if that step stops early.
                        PersistenceData.getInstance().setConfirmUserAgreement(true);
                        // Only these two activity types go on to request permissions; any other
                        // one just closes the dialog.
                        if (mActivity instanceof PermissionActivity) {
                            ((PermissionActivity) mActivity).checkAndRequestPermissions();
                        } else if (mActivity instanceof PermissionActivityLand) {
                            ((PermissionActivityLand) mActivity).checkAndRequestPermissions();
                        }
                    }
                })
                .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 不同意则退出应用
                        mActivity.finishAffinity();
                    }
                })
                .show();
    }

    /** A link that opens ProtocolWebViewActivity with the protocol type. */
    private TextView link(int textId, final int protocolType) {
        TextView link = new TextView(mActivity);
        link.setText(textId);
        link.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        // OR-ing keeps the existing paint flags and adds the underline.
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setPadding(0, 16, 0, 0);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ProtocolWebViewActivity.class);
                intent.putExtra("protocolType", protocolType);
                mActivity.startActivity(intent);
            }
        });
        return link;
    }
}
