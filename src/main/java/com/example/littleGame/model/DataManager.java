/*
 * Process-wide, in-memory store for the login answer and the matrix game list, read by GameUtil
 * and UIHelper. PersistenceData.InitDefaultList refills the list. A main-thread Handler merges
 * server configs from a page login into the stored login data.
 */
package com.example.littleGame.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last login answer and the game list ("matrix") of this run.
 */
public class DataManager {
    private static final String ERGE_CONFIG = "dc_pb_store_and_juzhen";
    private static DataManager instance;
    private JSONObject loginData = new JSONObject();
    private JSONArray gameList = new JSONArray();

    public static synchronized DataManager getInstance() {
        if (instance == null) instance = new DataManager();
        return instance;
    }

    public void setLoginData(JSONObject data) {
        loginData = data;
    }

    public String getUserId() {
        // Gives "" when no login answer has been set or it has no userid.
        return loginData.optString("userid", "");
    }

    /**
     * The named server config of the login answer; throws when it is missing.
     */
    public JSONObject getServerAdConfig(String name) throws JSONException {
        // Throws JSONException when either serverConfig or the named entry is missing.
        return loginData.getJSONObject("serverConfig").getJSONObject(name);
    }

    public String getErgePackageName() {
        return getErgeConfig("packageName");
    }

    public String getErgeDownloadUrl() {
        return getErgeConfig("downloadUrl");
    }

    private String getErgeConfig(String key) {
        try {
            // A missing config or key turns into "" for both getters.
            return getServerAdConfig(ERGE_CONFIG).getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public JSONArray getGameList() {
        return gameList;
    }

    public void setGameList(JSONArray games) {
        gameList = games;
    }

    /**
     * Saves the server configs of login data that the page's own login returned (Message.obj).
     */
    public Handler getNativeAdConfigSaveHandler() {
        // Bound to the main looper, so handleMessage runs on the main thread whatever thread
        // sends.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // msg.obj must be a JSON String; a parse failure or missing serverConfig is
                    // logged and loginData is left unchanged.
                    JSONObject data = new JSONObject((String) msg.obj);
                    // Only serverConfig is replaced; other login fields such as userid stay.
                    loginData.put("serverConfig", data.getJSONObject("serverConfig"));
                } catch (JSONException e) {
                    Log.e("DataManager", "login data without server configs", e);
                }
            }
        };
    }
}
