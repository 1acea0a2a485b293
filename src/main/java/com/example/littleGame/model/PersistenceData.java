/*
 * Process-wide wrapper over the "little_game" SharedPreferences. It holds the agreement flag, the
 * online-version flag, the permission-request time, the last recorded day and the saved game list.
 * setContext must be called first: every other getter and setter uses mPreferences, which is null
 * until then. InitDefaultList moves the saved list into DataManager.
 */
package com.example.littleGame.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Values kept across starts, in the app's SharedPreferences.
 */
public class PersistenceData {
    private static PersistenceData instance;
    private Context mContext;
    private SharedPreferences mPreferences;

    public static synchronized PersistenceData getInstance() {
        if (instance == null) instance = new PersistenceData();
        return instance;
    }

    public void setContext(Context context) {
        // The application context is kept rather than the given one, so no screen is held by this
        // singleton.
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("little_game", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isConfirmUserAgreement() {
        return mPreferences.getBoolean("confirmUserAgreement", false);
    }

    public void setConfirmUserAgreement(boolean confirm) {
        mPreferences.edit().putBoolean("confirmUserAgreement", confirm).apply();
    }

    public void saveRequestPermissionsTime() {
        mPreferences.edit().putLong("requestPermissionsTime", System.currentTimeMillis()).apply();
    }

    public boolean getIsOnlineVersionCache() {
        return mPreferences.getBoolean("isOnlineVersion", false);
    }

    public void setIsOnlineVersionCache(boolean isOnlineVersion) {
        mPreferences.edit().putBoolean("isOnlineVersion", isOnlineVersion).apply();
    }

    /**
     * True the first time it is asked on a calendar day; that day is then recorded.
     */
    public boolean isNewDay() {
        // When no day is stored or the stored day differs, today is recorded and true returned; a
        // second call on the same day then returns false.
        if (today().equals(mPreferences.getString("dayTimeFlag", ""))) return false;
        updateDayTimeFlag();
        return true;
    }

    public void updateDayTimeFlag() {
        mPreferences.edit().putString("dayTimeFlag", today()).apply();
    }

    private static String today() {
        // Locale.US keeps the digits the same in every device locale so stored and current days
        // compare equal; the day follows the device time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    public void saveGameList(JSONArray games) {
        // apply writes in the background; InitDefaultList reads this key back.
        mPreferences.edit().putString("gameList", games.toString()).apply();
    }

    /**
     * Puts the game list saved from the last /games answer back into DataManager.
     */
    public void InitDefaultList() {
        try {
            // With nothing saved, "[]" gives an empty list. A parse failure only prints the trace
            // and leaves DataManager's list as it was.
            DataManager.getInstance().setGameList(new JSONArray(mPreferences.getString("gameList", "[]")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
