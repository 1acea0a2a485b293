/*
 * Process-wide, lazily created ordering of activities that getTopActivity reads, for example when
 * GameUtil picks a screen for an interstitial. Entries are only removed by clearAllMinigame, which
 * finishes mini game screens.
 */
package com.example.littleGame.game;

import android.app.Activity;

import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The game screens in the order they came to the front; the last is on top.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) instance = new ActivityStack();
        return instance;
    }

    public synchronized void pushActivity(Activity activity) {
        // Removing first moves an activity already held to the end instead of adding it twice:
        // pushing A, B, A gives [B, A].
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes the mini game screens it holds.
     */
    public synchronized void clearAllMinigame() {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (activity instanceof MiniGameLandscape || activity instanceof MiniGamePortrait) {
                activity.finish();
                // Removing through the iterator lets the loop delete while iterating without a
                // ConcurrentModificationException.
                it.remove();
            }
        }
    }
}
