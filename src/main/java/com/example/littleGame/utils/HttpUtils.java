/*
 * Talks to the game server over HttpURLConnection. androidLogin and allYYGamedata each build a
 * request, pass it to the private request helper, parse the JSON answer, store it in DataManager
 * and PersistenceData, and then report to the HttpResponseCall. Neither public method does the
 * network work on its caller's thread: allYYGamedata starts its own thread, and androidLogin works
 * inside the device-info callback. Any failure, whether I/O, a status other than 200 or unparsable
 * JSON, goes to onError instead of onResponse.
 */
package com.example.littleGame.utils;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;

import org.cocos2dx.javascript.model.DeviceInfo;
import org.cocos2dx.javascript.service.SDKConfig;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls to the studio's game server. Its address is SDKConfig.GAME_SERVER unless the system
 * property "game.server" names another.
 */
public class HttpUtils {

    /**
     * Read on every request, not cached, so changing the game.server property redirects the next
     * call; GamesTest uses this to point the app at a port with nothing listening.
     */
    public static String getServerUrl() {
        return System.getProperty("game.server", SDKConfig.GAME_SERVER);
    }

    /**
     * Sends the device info and the app's id, version and channel to /login, keeps the answer in
     * DataManager and its online flag in PersistenceData.
     */
    public static void androidLogin(final HttpResponseCall call) {
        // The whole login, network request included, runs inside this callback, on whatever thread
        // DeviceInfoCollect answers on; AdsTest expects that not to be the calling thread.
        DeviceInfoCollect.getDeviceInfo(PersistenceData.getInstance().getContext(), new DeviceInfoCollect.DeviceInfoCallback() {
            @Override
            public void onResult(DeviceInfo info) {
                try {
                    JSONObject device = new JSONObject()
                            .put("oaid", info.getOaid()).put("geo", info.getGeo()).put("imei", info.getImei())
                            .put("androidid", info.getAndroidid()).put("ip", info.getIp()).put("ua", info.getUa())
                            .put("caid1", info.getCaid1()).put("caid2", info.getCaid2()).put("mac", info.getMac())
                            .put("model", info.getModel());
                    JSONObject body = new JSONObject().put("deviceInfo", device).put("appid", SDKConfig.APP_ID)
                            .put("version", SDKConfig.APP_VERSION).put("channel", SDKConfig.CHANNEL_);
                    // request blocks until the answer arrives; the JSONObject constructor throws
                    // for an answer that is not a JSON object, and that exception reaches onError
                    // with nothing stored.
                    JSONObject answer = new JSONObject(request("/login", body.toString()));
                    DataManager.getInstance().setLoginData(answer);
                    // optBoolean gives false when isOnlineVersion is absent, so a reply without
                    // the flag caches the offline state.
                    PersistenceData.getInstance().setIsOnlineVersionCache(answer.optBoolean("isOnlineVersion"));
                    // The answer is stored before onResponse runs, so the listener already finds
                    // it in DataManager.
                    call.onResponse(answer);
                } catch (Exception e) {
                    call.onError(e);
                }
            }
        });
    }

    /**
     * Fetches the game list from /games and keeps it in DataManager and PersistenceData.
     */
    public static void allYYGamedata(final HttpResponseCall call) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getJSONArray throws when the reply has no matrix array, so such a reply
                    // stores nothing and ends in onError.
                    JSONArray games = new JSONObject(request("/games", null)).getJSONArray("matrix");
                    DataManager.getInstance().setGameList(games);
                    PersistenceData.getInstance().saveGameList(games);
                    call.onResponse(games);
                } catch (Exception e) {
                    call.onError(e);
                }
            }
        }).start();
    }

    /**
     * GET, or POST of a JSON body when body is not null; answers the response body.
     */
    private static String request(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // With a body, doOutput together with getOutputStream turns the request into a POST; a
        // null body leaves the default GET.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Only 200 counts as success; any other status, even another 2xx, becomes an IOException
        // such as HTTP 404 for /games.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, and the loop stops on any count not above
            // zero.
            for (int n; (n = in.read(buffer)) > 0; ) result.write(buffer, 0, n);
            // The body is decoded as UTF-8 whatever charset the server declares.
            return result.toString("UTF-8");
        }
    }
}
