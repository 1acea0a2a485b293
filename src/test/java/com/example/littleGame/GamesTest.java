/*
 * Robolectric tests of game install, game screens and GameUtil helpers, all against the local game
 * server that AppRun.startGameServer starts. inst runs GameInstaller.doLogic and turns its
 * callback into a string, and screen builds a game activity with gameid and userid extras and lets
 * it settle. The tests then check the loaded URL, the files on disk, HTTP answers from a game's
 * local server and the intents that screens start. Interstitial pacing is tested by writing
 * GameUtil's private lastInterstitialTime and counting showInterstitialAd in AdHelper.CALLS.
 */
package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.webkit.WebView;
import com.calsanex.libs.ads.admob.AdHelper;
import com.calsanex.zaqmxw.R;
import com.example.littleGame.game.*;
import com.example.littleGame.model.*;
import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.*;
import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Waits up to s seconds. With s 0 the answer must already be queued, and a timeout yields the
     * string null because poll returns null.
     */
    String inst(String id, int s) throws Exception {
        AppRun.startGameServer();
        BlockingQueue<String> q = new LinkedBlockingQueue<>();
        GameInstaller.doLogic(app, id, new GameInstaller.InstallHandler() {
            public void complete() { q.add("ok"); }
            public void onError(String e) { q.add(e); }
        });
        return String.valueOf(q.poll(s, TimeUnit.SECONDS));
    }

    <T extends Activity> ActivityController<T> screen(Class<T> c, String id) throws Exception {
        // Each game screen gets gameid and userid extras, then a second of settling for its
        // start-up work.
        AppRun.startGameServer();
        ActivityController<T> a = Robolectric.buildActivity(c, new Intent(app, c).putExtra("gameid", id).putExtra("userid", "u1")).setup();
        AppRun.settle(1000);
        return a;
    }

    static WebView web(Activity a) { return a.findViewById(R.id.webview); }

    static String url(Activity a) { return shadowOf(web(a)).getLastLoadedUrl(); }

    GameUtil gu(String id) { return new GameUtil(Robolectric.buildActivity(Activity.class).get(), id); }

    /**
     * Settles first, then answers the body, or null on any failure, which the tests read as a
     * stopped server; the Connection close header asks the server not to keep the connection open.
     */
    static String get(String u) throws Exception {
        AppRun.settle(1000);
        try {
            URLConnection c = new URL(u).openConnection();
            c.setRequestProperty("Connection", "close");
            return new String(c.getInputStream().readAllBytes());
        } catch (Exception e) { return null; }
    }

    Activity home() throws Exception {
        // The agreement is confirmed first so that MainGameActivity goes on to its home game.
        PersistenceData.getInstance().setConfirmUserAgreement(true);
        return screen(MainGameActivity.class, null).get();
    }

    @Test
    public void installsHomeGame() throws Exception {
        // The home game is expected to be unpacked under the app's files directory and loaded as a
        // file URL; installing it again is then expected to answer ok before the zero-second poll.
        File e = new File(app.getFilesDir(), "games/morning_yy/index.html");
        assertEquals("file://" + e, url(home()));
        assertTrue(e.exists());
        assertEquals("ok", inst("morning_yy", 0));
    }

    @Test
    public void installErrors() throws Exception {
        // An unknown id is expected to carry the server's 404 in the error text.
        assertTrue(inst("nope", 9).contains("404"));
        String s = System.getProperty("game.server");
        // Opening and closing a ServerSocket yields a free port with nothing listening, so
        // connections to it are refused.
        try (ServerSocket ss = new ServerSocket(0)) {
            System.setProperty("game.server", "http://localhost:" + ss.getLocalPort());
        }
        try {
            assertTrue(inst("fruit_match", 9).contains("Connect"));
            // Even with the server unreachable, the home screen is expected to load the home
            // game's index page.
            assertTrue(url(home()).endsWith("/games/morning_yy/index.html"));
        } finally {
            System.setProperty("game.server", s);
        }
        // fruit_match failed to install above, so it does not count as a game.
        assertFalse(gu("fruit_match").isGame());
    }

    @Test
    public void gameFacts() throws Exception {
        inst("star_jump", 9);
        inst("morning_yy", 9);
        GameUtil h5 = gu("star_jump"), home = gu("morning_yy"), no = gu("nope");
        // star_jump is an H5 game without a splash ad, morning_yy is not H5 but opens one, and an
        // unknown id is neither a game nor H5 and is named by its id.
        assertTrue(h5.isGame() && h5.isH5Game() && !h5.isOpenSplashAd());
        assertTrue(!home.isH5Game() && home.isOpenSplashAd());
        assertFalse(no.isGame() || no.isH5Game());
        assertEquals("Star Jump nope", h5.getGameName() + " " + no.getGameName());
        ActivityController<MiniGameLandscape> c = screen(MiniGameLandscape.class, "fruit_match");
        // Marking WebGL as lost and then cycling pause and resume twice is expected to reload the
        // WebView exactly once and clear the flag.
        c.get().getGameUtil().setWebGlLost(true);
        c.pause().resume().pause().resume();
        assertFalse(c.get().getGameUtil().isWebGlLost());
        assertEquals(1, shadowOf(web(c.get())).getReloadInvocations());
    }

    @Test
    public void injectsScriptOnce() throws Exception {
        inst("fruit_match", 9);
        MiniGameLandscape a = screen(MiniGameLandscape.class, "fruit_match").get();
        String e = a.getGameUtil().getGameEntryPath(), js = "littlegame_bridge.js";
        assertEquals("file://" + e, url(a));
        GameInstaller.InjectionJSFile(a, e);
        String html = new String(Files.readAllBytes(new File(e).toPath()));
        // Splitting on the script name gives two pieces when it occurs once, so injecting again
        // into an installed page adds no second tag.
        assertEquals(2, html.split(js).length);
        assertTrue(html.contains("<script src=\"" + js + "\"></script></head>"));
        // The script file must sit next to the entry page and be longer than 99 bytes.
        assertTrue(new File(new File(e).getParent(), js).length() > 99);
    }

    @Test
    public void localServerServesH5Game() throws Exception {
        inst("star_jump", 9);
        // Both orientations are expected to serve the H5 game the same way.
        for (var k : java.util.List.of(MiniGamePortrait.class, MiniGameLandscape.class)) {
            var c = screen(k, "star_jump");
            // The local URL appears only after the screen's server has started, so the test waits
            // for it.
            ScreensTest.until(() -> url(c.get()) != null);
            String u = url(c.get());
            assertTrue(u.matches("http://localhost:\\d+/index.html"));
            assertTrue(get(u).contains("<h1>Star Jump</h1>"));
            web(c.get()).loadUrl(u + "#played");
            c.pause().resume();
            // The server keeps answering across pause and resume, stops with onStop, answers again
            // after restart, and the page returns at its last URL with the hash included.
            assertNotNull(get(u));
            c.pause().stop();
            assertNull(get(u));
            c.restart().resume();
            assertNotNull(get(u));
            assertEquals(u + "#played", url(c.get()));
            c.pause().stop().destroy();
        }
    }

    @Test
    public void closedWithinTheStartDelay() throws Exception {
        // Destroying right after setup must not fail when the delayed start would run during the
        // following settle.
        Robolectric.buildActivity(MiniGameLandscape.class).setup().pause().stop().destroy();
        AppRun.settle(1000);
    }

    @Test
    public void randomGame() throws Exception {
        // With two games in the list, a random pick from fruit_match is expected to land on
        // star_jump, whose portrait orientation selects MiniGamePortrait.
        PersistenceData.getInstance().saveGameList(new JSONArray("[{gameid:fruit_match},{gameid:star_jump,orientation:portrait}]"));
        Activity a = screen(MiniGameLandscape.class, "fruit_match").get();
        a.findViewById(R.id.random_game_button).performClick();
        AppRun.settle(1500);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MiniGamePortrait.class.getName(), i.getComponent().getClassName());
        assertEquals("star_jump", i.getStringExtra("gameid"));
        assertEquals(DataManager.getInstance().getUserId(), i.getStringExtra("userid"));
    }

    @Test
    public void market() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String u = "https://e.com/erge";
        // With activity checks off, the market link is started; with checks on, only the web URL
        // resolves, so that one is expected instead.
        GameUtil.goToMarket(a, "com.x", u);
        assertEquals("market://details?id=com.x", shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(u)), ShadowResolveInfo.newResolveInfo("b", "b", "b"));
        GameUtil.goToMarket(a, "com.x", u);
        assertEquals(u, shadowOf(a).getNextStartedActivity().getDataString());
    }

    /**
     * ago below 0 sets the last time to 0, as if no ad had been shown; otherwise the last ad is
     * placed ago ms before now. The return is the running count of showInterstitialAd calls.
     */
    int ads(long ago) throws Exception {
        Field f = GameUtil.class.getDeclaredField("lastInterstitialTime");
        f.setAccessible(true);
        f.set(null, ago < 0 ? 0 : System.currentTimeMillis() - ago);
        GameUtil.needShowInterstitialAd();
        return Collections.frequency(AdHelper.CALLS, "showInterstitialAd");
    }

    @Test
    public void interstitial() throws Exception {
        PersistenceData.getInstance().setIsOnlineVersionCache(true);
        AdHelper.CALLS.clear();
        Activity g = screen(MiniGameLandscape.class, "fruit_match").get();
        // The count is 1 after the never-shown state, still 1 at 59 s and 2 at 61 s, so the
        // expected minimum gap lies between 59 and 61 seconds.
        assertEquals(1, ads(-1));
        assertEquals(1, ads(59000));
        assertEquals(2, ads(61000));
        Activity m = screen(MainGameActivity.class, null).get();
        // Two back presses on the home screen are expected to finish it and the game screen, after
        // which needShowInterstitialAd shows nothing, even with no earlier ad.
        m.onBackPressed();
        m.onBackPressed();
        assertTrue(g.isFinishing() && m.isFinishing());
        assertEquals(2, ads(-1));
    }
}
