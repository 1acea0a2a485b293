/*
 * Drives the real app under Robolectric. run starts the launcher activity, then follow repeatedly
 * lets loopers and threads settle, reports finished pages to WebViews, opens the activities the
 * app starts and unwinds the ones it finishes, and prints the screen that comes to rest. The
 * screens list works as a back stack whose last entry is the foreground activity, and open,
 * follow, find and print all act on that entry. TaskActivity's static closed flag tells follow
 * that finishAffinity ended the whole task. Each quiet screen is listed as texts, pages and
 * control ids and is drawn to a numbered PNG.
 */
package com.example.littleGame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

/**
 * Starts the app as its host does, with the stand-in game server on a loopback port:
 * mvn test -Dtest=AppRun [-Dtaps="Agree,btn_game_home,..."]. Prints each screen and saves its PNG
 * under target/screens; the taps are texts or id names of controls, tapped in order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppRun.TaskActivity.class)
public class AppRun {
    /** Android's finishAffinity closes the whole task, here all of the app's screens. */
    @Implements(Activity.class)
    public static class TaskActivity extends ShadowActivity {
        /**
         * Static so follow can read it without the shadow; nothing here resets it, so once set it
         * stays set for the rest of the run.
         */
        static boolean closed;

        @Implementation
        protected void finishAffinity() {
            closed = true;
            super.finishAffinity();
        }
    }

    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The last URL reported to each WebView, so onPageFinished is sent once per new URL.
     */
    final Map<WebView, String> finished = new HashMap<>();
    /**
     * Numbers the PNG files in order, for example 1-StartGameActivity.png, then 2-….
     */
    int shot = 0;

    /** Starts the stand-in game server once and points the app's server setting at it. */
    static synchronized void startGameServer() throws Exception {
        // Starts only when no server is configured, so a game.server given on the command line or
        // set by an earlier test is kept; synchronized keeps two callers from starting two
        // servers.
        if (System.getProperty("game.server") == null) {
            // Port 0 lets the system pick a free port, which is read back from the server's
            // address.
            int port = GameServer.start(0, new File("stubs/gameserver/data")).getAddress().getPort();
            System.setProperty("game.server", "http://localhost:" + port);
        }
    }

    /** Lets the main looper, timers and background threads run for about ms milliseconds. */
    static void settle(long ms) throws InterruptedException {
        // Alternates 50 ms of main-looper time with 20 ms of real sleep, so timers and queued
        // tasks fire while background threads make progress; ms 2500 gives at most 125 rounds, and
        // fewer when looper work takes time.
        for (long end = System.nanoTime() + ms * 1000000; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        startGameServer();
        // The launcher intent comes from the package manager, so the first activity gets the same
        // intent as a home-screen start.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        screens.add(Robolectric.buildActivity(StartGameActivity.class, launcher).setup());
        follow();
        String taps = System.getProperty("taps", "");
        // An empty taps property means no taps. Each entry is trimmed, and a tap whose view is not
        // found is only reported, though follow still runs after it.
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            View view = find(tap.trim());
            System.out.println("== tap " + tap + (view == null ? ": not on the screen" : ""));
            if (view != null) view.performClick();
            follow();
        }
    }

    /** Runs the app until it is quiet, following the activities it starts and finishes. */
    void follow() throws Exception {
        // Repeats until one round sees no newly reported page, no started activity and no finished
        // top screen.
        for (boolean changed = true; changed; ) {
            settle(2500);
            changed = pageFinished(screens.get(screens.size() - 1).get());
            // Every queued start is handled in the same round; the update clause marks the round
            // as changed once per intent.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; changed = true) {
                open(intent);
            }
            ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
            // A finishing top with a screen beneath it is popped, unless finishAffinity has closed
            // the task.
            if (top.get().isFinishing() && screens.size() > 1 && !TaskActivity.closed) {
                screens.remove(top);
                // The closing screen is paused, stopped and destroyed before the one below
                // restarts, in the order Android uses.
                top.pause().stop().destroy();
                Activity back = screens.get(screens.size() - 1).get();
                // A result is delivered when either side shows a start for a result: the top has a
                // calling activity, or the screen below has a pending startActivityForResult.
                if (top.get().getCallingActivity() != null || shadowOf(back).getNextStartedActivityForResult() != null) {
                    shadowOf(back).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                }
                // The screen below was stopped when the top opened, so it needs restart before
                // resume.
                screens.get(screens.size() - 1).restart().resume();
                changed = true;
            } else if (top.get().isFinishing() || TaskActivity.closed) {
                System.out.println("== the app has closed");
                return;
            }
        }
        print(screens.get(screens.size() - 1).get());
    }

    void open(Intent intent) {
        Activity top = screens.get(screens.size() - 1).get();
        // A permission request is answered at once as allowed: the shadow application grants the
        // permissions, and the activity receives an all-zero result array, where 0 is
        // PERMISSION_GRANTED for each entry.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // The system's permission dialog: the user allows.
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            System.out.println("== permissions allowed: " + String.join(", ", request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            return;
        }
        // Intents without a component, such as browser or market links, are only printed.
        if (intent.getComponent() == null) {
            System.out.println("== opened outside the app: " + intent.getAction() + " " + intent.getData());
            return;
        }
        // A REORDER_TO_FRONT start of an activity already in the list moves that instance to the
        // top and hands it the intent instead of building a new one.
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get().getClass().getName().equals(intent.getComponent().getClassName())
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                screens.get(screens.size() - 1).pause().stop();
                screens.remove(c);
                screens.add(c);
                c.newIntent(intent).restart().resume();
                return;
            }
        }
        try {
            // Otherwise the current top is paused and stopped and a new instance of the named
            // class is set up; an unknown class name stops the run with an IllegalStateException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.get(screens.size() - 1).pause().stop();
            screens.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The WebView engine's part: tells the page's client once that the page it loads is there. */
    boolean pageFinished(Activity activity) {
        // finished.put returns the previous URL, so the client is told only when the URL differs
        // from the one last recorded; the URL is recorded even for a WebView without a client.
        boolean told = false;
        for (View v : views(activity.getWindow().getDecorView())) {
            if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
                String url = shadowOf((WebView) v).getLastLoadedUrl();
                if (!url.equals(finished.put((WebView) v, url)) && shadowOf((WebView) v).getWebViewClient() != null) {
                    shadowOf((WebView) v).getWebViewClient().onPageFinished((WebView) v, url);
                    told = true;
                }
            }
        }
        // True when at least one page was reported, which makes follow settle once more.
        return told;
    }

    void print(Activity activity) throws Exception {
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        Dialog dialog = dialog(activity);
        // When a dialog of this activity is showing, only its views are listed.
        for (View v : dialog != null ? views(dialog.getWindow().getDecorView()) : views(root)) {
            if (v instanceof WebView) {
                System.out.println("   page: " + shadowOf((WebView) v).getLastLoadedUrl());
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println("   text: " + ((TextView) v).getText());
            } else if (v.getId() >>> 24 == 0x7f && !(v instanceof ViewGroup)) {
                System.out.println("   control: " + activity.getResources().getResourceEntryName(v.getId()));
            }
        }
        File png = new File("target/screens/" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        // The Math.max with 1 keeps createBitmap from receiving a zero size before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : views(root)) {
            if (v instanceof ViewGroup) ((ViewGroup) v).clearDisappearingChildren(); // their fade is over
        }
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // The dialog is drawn centred: a 900 px dialog window over a 1080 px root shifts right
            // by 90 px.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png);
    }

    /** The visible views under root, in drawing order. */
    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so nothing under it is listed.
        if (root.getVisibility() != View.VISIBLE) return all;
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    /** The dialog showing over the activity, if any. */
    static Dialog dialog(Activity activity) {
        // Only the latest dialog is checked. It counts when it is showing and its context,
        // unwrapped through ContextWrapper layers, is this activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && owner != activity) owner = ((ContextWrapper) owner).getBaseContext();
        return owner == activity ? dialog : null;
    }

    View find(String name) {
        Activity top = screens.get(screens.size() - 1).get();
        // A showing dialog is searched instead of the activity's own window.
        View root = dialog(top) != null ? dialog(top).getWindow().getDecorView() : top.getWindow().getDecorView();
        for (View v : views(root)) {
            // For each view, a text match is tried before an id match, and the first view in
            // drawing order wins; contentEquals compares against any CharSequence text.
            if (v instanceof TextView && name.contentEquals(((TextView) v).getText())) return v;
            // The id > 0 test skips views with NO_ID, which is -1.
            if (v.getId() > 0 && v.getId() >>> 24 == 0x7f && name.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
        }
        return null;
    }
}
