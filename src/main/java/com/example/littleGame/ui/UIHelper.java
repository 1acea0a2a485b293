/*
 * Builds the matrix drawer from DataManager's current game list; StartGameActivity clears its root
 * and calls this on each resume, so the buttons follow the latest list. Each button hands its game
 * object to GameUtil.installAndOpen.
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
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIHelper {
    /**
     * Adds to root a drawer with one button per matrix game; a pick installs and opens the game.
     */
    public static void ShowDrawerMatrix(final Activity activity, ViewGroup root) {
        LinearLayout drawer = new LinearLayout(activity);
        drawer.setOrientation(LinearLayout.VERTICAL);
        drawer.setGravity(Gravity.CENTER);
        drawer.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        TextView title = new TextView(activity);
        title.setText(R.string.game_list);
        title.setTextColor(Color.WHITE);
        drawer.addView(title);
        // An empty list leaves a drawer with only its title.
        JSONArray games = DataManager.getInstance().getGameList();
        for (int i = 0; i < games.length(); i++) {
            final JSONObject game = games.optJSONObject(i);
            Button button = new Button(activity);
            button.setText(game.optString("name"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // installAndOpen downloads the game first when it is not yet unpacked, so the
                    // new screen can open some time after the tap.
                    GameUtil.installAndOpen(activity, game);
                }
            });
            drawer.addView(button);
        }
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Below the screen's buttons
        params.topMargin = (int) (64 * activity.getResources().getDisplayMetrics().density);
        root.addView(drawer, params);
    }
}
