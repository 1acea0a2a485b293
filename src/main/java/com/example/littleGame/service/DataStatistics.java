package com.example.littleGame.service;

import android.content.Context;
import android.util.Log;

public class DataStatistics {
    /**
     * Records one statistics event with its label in the log.
     */
    public static void onPushData(Context context, String event, String label) {
        Log.i("DataStatistics", event + ": " + label);
    }
}
