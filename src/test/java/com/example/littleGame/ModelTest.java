/*
 * Unit tests for the data layer under Robolectric: requests made through HttpUtils are judged by
 * what the PersistenceData and DataManager instances in P and D hold afterwards. up() empties the
 * login data before each test, and call() turns a callback request into a blocking result. Further
 * tests cover the day flag across time zones, agreement and permission handling, login
 * interception by the web view client, logging, and the home page when no server answers.
 */
package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.net.Uri;
import android.webkit.*;
import com.calsanex.zaqmxw.R;
import com.example.littleGame.model.*;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.utils.*;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import org.cocos2dx.javascript.utils.ProcessUtil;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import wendu.dsbridge.*;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    final Application app = RuntimeEnvironment.getApplication();
    final PersistenceData P = PersistenceData.getInstance();
    final DataManager D = DataManager.getInstance();
    static final String ERGE = "com.calsanex.erge";

    /**
     * Before each test AppRun.startGameServer is called and the login data is replaced by an empty
     * object; missingServerConfig relies on that empty state.
     */
    @Before
    public void up() throws Exception {
        AppRun.startGameServer();
        D.setLoginData(new JSONObject());
    }

    /**
     * One array slot holds either the response or the Exception, and the latch releases the wait
     * on either one; no answer within 20 seconds fails the test. Callers tell the two cases apart
     * with instanceof, and the latch makes the callback thread's write to r[0] visible here.
     */
    static Object call(Consumer<HttpResponseCall> f) throws Exception {
        Object[] r = new Object[1];
        CountDownLatch l = new CountDownLatch(1);
        f.accept(new HttpResponseCall() {
            public void onResponse(Object o) { r[0] = o; l.countDown(); }
            public void onError(Exception e) { r[0] = e; l.countDown(); }
        });
        assertTrue(l.await(20, TimeUnit.SECONDS));
        return r[0];
    }

    @Test
    public void appStart() {
        assertEquals(app.getPackageName(), ProcessUtil.getCurrentProcessName(app));
        assertSame(app, P.getContext());
    }

    @Test
    public void login() throws Exception {
        JSONObject a = (JSONObject) call(HttpUtils::androidLogin);
        assertEquals(a.getString("userid"), D.getUserId());
        assertTrue(P.getIsOnlineVersionCache());
        assertEquals(ERGE, D.getErgePackageName());
        assertTrue(D.getErgeDownloadUrl().endsWith("?id=" + ERGE));
    }

    @Test
    public void matrix() throws Exception {
        call(HttpUtils::allYYGamedata);
        assertEquals("fruit_match", D.getGameList().getJSONObject(0).getString("gameid"));
        D.setGameList(new JSONArray());
        P.InitDefaultList();
        assertEquals("Star Jump", D.getGameList().getJSONObject(1).getString("name"));
    }

    @Test
    public void dayFlag() {
        P.updateDayTimeFlag();
        assertFalse(P.isNewDay());
    }

    @Test
    public void dayFlagAcrossTwoDays() {
        TimeZone tz = TimeZone.getDefault();
        try { // GMT-12 and GMT+14 are always on different calendar days
            for (String z : List.of("Etc/GMT+12", "Etc/GMT-14")) {
                // Etc/ zone names invert the sign, so these are UTC-12 and UTC+14: at 12:00 UTC
                // they read 00:00 and 02:00 on consecutive dates. Getting true and then false in
                // each zone means isNewDay records the day it reports.
                TimeZone.setDefault(TimeZone.getTimeZone(z));
                assertTrue(P.isNewDay());
                assertFalse(P.isNewDay());
            }
        } finally {
            TimeZone.setDefault(tz);
        }
    }

    @Test
    public void agreementAndPermissions() {
        Activity a = Robolectric.buildActivity(PermissionActivityLand.class).setup().get();
        assertFalse(P.isConfirmUserAgreement());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        // Idling runs the work posted by the accept click (button -1 is
        // DialogInterface.BUTTON_POSITIVE) before the flag is read.
        shadowOf(app.getMainLooper()).idle();
        assertTrue(P.isConfirmUserAgreement());
        var r = shadowOf(a).getLastRequestedPermission();
        // Both zeros equal PackageManager.PERMISSION_GRANTED; afterwards the request time is
        // expected in the little_game preferences.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[2]);
        assertTrue(app.getSharedPreferences("little_game", 0).getLong("requestPermissionsTime", 0) > 0);
    }

    @Test
    public void pageLogin() {
        WriteHandlingWebViewClient c = new WriteHandlingWebViewClient(null);
        c.setLoginDataCallback(D.getNativeAdConfigSaveHandler());
        Uri u = Uri.parse(HttpUtils.getServerUrl() + "/login");
        // WebResourceRequest is an interface, so a dynamic proxy implements it: getUrl gives the
        // login URI, getMethod gives GET, and every other method gives an empty map, which covers
        // getRequestHeaders.
        Object q = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (p, m, x) -> m.getName().equals("getUrl") ? u : m.getName().equals("getMethod") ? "GET" : Map.of());
        // The client fetches /login itself and posts the body to the handler; idling delivers that
        // message before the package name is read.
        assertNotNull(c.shouldInterceptRequest(null, (WebResourceRequest) q));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(ERGE, D.getErgePackageName());
    }

    @Test
    public void statistics() {
        DataStatistics.onPushData(app, "game", "start");
        assertEquals("game: start", ShadowLog.getLogsForTag("DataStatistics").get(0).msg);
    }

    @Test
    public void missingServerConfig() {
        assertThrows(JSONException.class, () -> D.getServerAdConfig("dc_pb_store_and_juzhen"));
        assertEquals("", D.getErgePackageName());
    }

    @Test
    public void unreachableServer() throws Exception {
        String s = System.getProperty("game.server");
        // Port 0 makes the OS choose a free port, and the socket closes with this block, so
        // nothing listens there and login should end in an Exception.
        try (ServerSocket f = new ServerSocket(0)) {
            System.setProperty("game.server", "http://localhost:" + f.getLocalPort());
        }
        try {
            assertTrue(call(HttpUtils::androidLogin) instanceof Exception);
            P.setConfirmUserAgreement(true);
            var m = Robolectric.buildActivity(MainGameActivity.class).setup();
            AppRun.settle(2500);
            WebView w = m.get().findViewById(R.id.webview);
            assertTrue(shadowOf(w).getLastLoadedUrl().endsWith("morning_yy/index.html"));
            m.destroy();
        } finally {
            System.setProperty("game.server", s);
        }
    }
}
