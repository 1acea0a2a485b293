/*
 * Screen tests under Robolectric that act as a user would: they click views found by their text,
 * tap dialog buttons and follow each started Intent into the next activity. The helpers chain
 * together. run builds an activity, next waits for the Intent it starts and checks its class, and
 * until keeps calling AppRun.settle until a condition holds. home reaches the main game screen and
 * platform goes on from there to the game platform screen, and most tests start from one of them.
 */
package com.example.littleGame;

import static android.app.AlertDialog.*;
import static android.content.pm.ActivityInfo.*;
import static com.example.littleGame.AppRun.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;
import com.calsanex.libs.ads.admob.AdHelper;
import com.calsanex.zaqmxw.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Calls AppRun.startGameServer first, then takes the activity through Robolectric's setup
     * lifecycle.
     */
    static <T extends Activity> T run(Class<T> c, Intent i) throws Exception {
        AppRun.startGameServer();
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Checks the condition up to 101 times with settle(100) between tries and fails if it never
     * holds; the condition runs on every try, side effects included.
     */
    static void until(BooleanSupplier c) throws Exception {
        boolean ok;
        for (int i = 0; !(ok = c.getAsBoolean()) && i < 100; i++) settle(100);
        assertTrue(ok);
    }

    /**
     * getNextStartedActivity removes the Intent from the shadow's queue, so each started activity
     * is matched once; a null view means the start needs no click.
     */
    static Intent next(Activity a, View v, Class<?> c) throws Exception {
        if (v != null) v.performClick();
        var i = new Intent[1];
        until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(c.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /**
     * Searches the views under a View, or under an Activity's decor view (any other argument fails
     * the cast). It returns the first TextView whose text equals s, or null; contentEquals lets
     * styled CharSequence text match.
     */
    static View find(Object a, String s) {
        for (View v : AppRun.views(a instanceof View ? (View) a : ((Activity) a).getWindow().getDecorView()))
            if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return v;
        return null;
    }

    static String url(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Robolectric's WebView loads nothing, so the client's onPageFinished is called directly with
     * the given URL, and settle(700) then lets the screen react.
     */
    static void finished(Activity a, String url) throws Exception {
        WebView w = a.findViewById(R.id.webview);
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        settle(700);
    }

    static void tap(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle(1);
    }

    /**
     * Confirming the agreement first keeps MainGameActivity from starting the permission screen
     * for a result, the path that appStartAgreementThenHomeGame follows. The wait ends only when a
     * URL has loaded and the game list has two entries; InitDefaultList runs on every poll.
     */
    static MainGameActivity home() throws Exception {
        PersistenceData.getInstance().setConfirmUserAgreement(true);
        var g = run(MainGameActivity.class, null);
        until(() -> {
            PersistenceData.getInstance().InitDefaultList();
            return url(g) != null && DataManager.getInstance().getGameList().length() == 2;
        });
        return g;
    }

    /**
     * Returns the controller rather than the activity, so a test can later hand it a new Intent.
     */
    static ActivityController<StartGameActivity> platform() throws Exception {
        var g = home();
        return Robolectric.buildActivity(StartGameActivity.class, next(g, g.findViewById(R.id.btn_game_home), StartGameActivity.class)).setup();
    }

    @Test
    public void appStartAgreementThenHomeGame() throws Exception {
        var g = run(MainGameActivity.class, next(run(StartGameActivity.class, null), null, MainGameActivity.class));
        // With the agreement not yet confirmed, the main activity is expected to start an activity
        // for a result; that Intent is launched as PermissionActivityLand and answered with
        // RESULT_OK below.
        var perm = shadowOf(g).getNextStartedActivityForResult().intent;
        var l = run(PermissionActivityLand.class, perm);
        assertNull(find(g, g.getString(R.string.check_tip)));
        tap(BUTTON_POSITIVE);
        var r = shadowOf(l).getLastRequestedPermission();
        l.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[2]);
        assertTrue(l.isFinishing());
        shadowOf(g).receiveResult(perm, Activity.RESULT_OK, null);
        until(() -> url(g) != null);
    }

    @Test
    public void agreementDialog() throws Exception {
        var p = run(PermissionActivity.class, null);
        var d = ShadowDialog.getLatestDialog();
        for (int t = 1; t <= 2; t++) {
            var link = find(d.getWindow().getDecorView(), t == 1 ? "User agreement" : "Privacy policy");
            assertEquals(t, next(p, link, ProtocolWebViewActivity.class).getIntExtra("protocolType", 0));
            p.dispatchKeyEvent(new KeyEvent(t - 1, KeyEvent.KEYCODE_BACK)); // down, then up
        }
        // Back on the dialog must neither close it nor finish the activity, so the agreement stays
        // on screen until a button is tapped.
        d.onBackPressed();
        assertTrue(d.isShowing() && !p.isFinishing());
        tap(BUTTON_POSITIVE);
        assertTrue(PersistenceData.getInstance().isConfirmUserAgreement());
        assertNotNull(shadowOf(p).getLastRequestedPermission());
        var l = run(PermissionActivityLand.class, null);
        tap(BUTTON_NEGATIVE);
        assertTrue(l.isFinishing());
    }

    @Test
    public void protocolPages() throws Exception {
        String[] pages = {"service", "hw_private", "contact"}, titles = {"用户协议", "隐私政策", "联系我们"};
        for (int t = 0; t < 3; t++) {
            // Protocol types start at 1, so index t sends type t + 1 and expects pages[t] and
            // titles[t]; type 1 gives service.html.
            var a = run(ProtocolWebViewActivity.class, new Intent().putExtra("protocolType", t + 1));
            assertTrue(shadowOf((WebView) a.findViewById(R.id.webtest)).getLastLoadedUrl().endsWith(pages[t] + ".html"));
            assertEquals(titles[t], a.getTitle());
            a.findViewById(R.id.webClose).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void homeGameUnderLoadingDialog() throws Exception {
        var g = home();
        var tip = g.getString(R.string.check_tip);
        // The check_tip text marks the loading dialog: it must show while the home page loads and
        // be gone after settle(2200).
        assertNotNull(find(g, tip));
        assertNull(find(g, g.getString(R.string.retry)));
        assertTrue(url(g).endsWith("morning_yy/index.html"));
        assertTrue(g.findViewById(R.id.btn_game_home).isShown());
        settle(2200);
        assertNull(find(g, tip));
    }

    @Test
    public void platformOpensGames() throws Exception {
        var s = platform();
        assertEquals("formall", s.getIntent().getStringExtra("type"));
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, s.get().getRequestedOrientation());
        assertNull(shadowOf(s.get()).getNextStartedActivity());
        var i = next(s.get(), find(s.get(), "Star Jump"), MiniGamePortrait.class);
        assertEquals("star_jump", i.getStringExtra("gameid"));
        assertFalse(i.getStringExtra("userid").isEmpty());
        var m = run(MiniGamePortrait.class, i);
        // The home button's Intent reaches the existing StartGameActivity through newIntent, which
        // is expected to switch it from landscape to portrait.
        s.newIntent(next(m, m.findViewById(R.id.btn_game_home), StartGameActivity.class));
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, s.get().getRequestedOrientation());
    }

    @Test
    public void miniGameScreens() throws Exception {
        var s = platform().get();
        var l = run(MiniGameLandscape.class, next(s, find(s, "Fruit Match"), MiniGameLandscape.class));
        assertNotNull(find(l, "Star Jump"));
        until(() -> url(l) != null);
        assertTrue(url(l).endsWith("fruit_match/index.html"));
        // A finished page with some other URL must leave the loading view (lading_view) in place;
        // only the game's own URL removes it.
        finished(l, "file:///other.html");
        assertNotNull(l.findViewById(R.id.lading_view));
        finished(l, url(l));
        assertNull(l.findViewById(R.id.lading_view));
        var p = run(MiniGamePortrait.class, next(l, l.findViewById(R.id.random_game_button), MiniGamePortrait.class));
        until(() -> url(p) != null);
        // The portrait game is expected to load over HTTP from localhost rather than from a file
        // URL.
        assertTrue(url(p).startsWith("http://localhost:"));
        finished(p, url(p));
        assertNull(p.findViewById(R.id.lading_view));
    }

    @Test
    public void downloadTipsOnceADay() throws Exception {
        var g = home();
        var tips = g.findViewById(R.id.dowloadErgeTips);
        assertTrue(tips.isShown());
        g.findViewById(R.id.download_btn).performClick();
        assertEquals("market://details?id=com.calsanex.erge", shadowOf(g).getNextStartedActivity().getDataString());
        assertFalse(tips.isShown());
        // A second home() later on the same day must keep the tips hidden.
        assertFalse(home().findViewById(R.id.dowloadErgeTips).isShown());
    }

    @Test
    public void backTwiceQuicklyLeaves() throws Exception {
        var g = run(MainGameActivity.class, null);
        g.onBackPressed();
        assertEquals(g.getString(R.string.quit), ShadowToast.getTextOfLatestToast());
        // Thread.sleep waits in real time. After 2100 ms the second press only shows the toast
        // again, while the third, right after it, closes the activity.
        Thread.sleep(2100);
        g.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(g.isFinishing());
        g.onBackPressed();
        assertTrue(g.isFinishing());
    }

    @Test
    public void timedTaskWhileOpen() throws Exception {
        PersistenceData.getInstance().setIsOnlineVersionCache(true);
        // The online flag is set and lastInterstitialTime is zeroed before the activity starts;
        // CALLS is emptied after setup, so only calls made during settle are counted.
        ReflectionHelpers.setStaticField(GameUtil.class, "lastInterstitialTime", 0L);
        var c = Robolectric.buildActivity(MiniGamePortrait.class).setup();
        AdHelper.CALLS.clear();
        settle(BaseActivity.TIMED_TASK_PERIOD + 500);
        assertTrue(AdHelper.CALLS.contains("showInterstitialAd"));
        Timer t = ReflectionHelpers.getField(c.get(), "mTimer");
        c.pause().stop().destroy();
        // java.util.Timer throws IllegalStateException on schedule once it is cancelled, so this
        // shows that destroy cancelled mTimer.
        assertThrows(IllegalStateException.class, () -> t.schedule(new TimerTask() { public void run() {} }, 1));
    }
}
