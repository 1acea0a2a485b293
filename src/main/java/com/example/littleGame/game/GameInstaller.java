package com.example.littleGame.game;

import android.content.Context;
import android.util.Log;

import com.example.littleGame.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a game from the game server and unpacks it under the app's files folder.
 */
public class GameInstaller {
    /** The app's asset that registers the page handlers the app calls. */
    static final String INJECTION_JS = "littlegame_bridge.js";

    public interface InstallHandler {
        void complete();

        void onError(String error);
    }

    public static File getGameDir(Context context, String gameid) {
        return new File(context.getFilesDir(), "games/" + gameid);
    }

    /**
     * Completes at once when the game is unpacked; else downloads and unpacks it on a
     * background thread, then completes there, or reports the error.
     */
    public static void doLogic(final Context context, final String gameid, final InstallHandler handler) {
        final File dir = getGameDir(context, gameid);
        if (new File(dir, "index.html").exists()) {
            handler.complete();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    install(new URL(HttpUtils.getServerUrl() + "/games/" + gameid + ".zip"), dir);
                    handler.complete();
                } catch (IOException e) {
                    Log.e("GameInstaller", "install " + gameid, e);
                    handler.onError(e.toString());
                }
            }
        }).start();
    }

    private static void install(URL url, File dir) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        // Unpacked beside the game's folder first, so a broken download leaves no game behind.
        File temp = new File(dir.getParentFile(), dir.getName() + ".part");
        try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(temp, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out);
                }
            }
        }
        if (!new File(temp, "index.html").exists() || !temp.renameTo(dir)) {
            throw new IOException("no game in " + url);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }

    /**
     * Adds to the entry page, once, a script tag that loads the app's bridge script, copied
     * beside the page.
     */
    public static void InjectionJSFile(Context context, String entryPath) {
        File entry = new File(entryPath);
        try {
            try (InputStream in = context.getAssets().open(INJECTION_JS);
                 OutputStream out = new FileOutputStream(new File(entry.getParentFile(), INJECTION_JS))) {
                copy(in, out);
            }
            String html = new String(Files.readAllBytes(entry.toPath()), StandardCharsets.UTF_8);
            String tag = "<script src=\"" + INJECTION_JS + "\"></script>";
            if (html.contains(tag)) return;
            html = html.contains("</head>") ? html.replace("</head>", tag + "</head>") : tag + html;
            Files.write(entry.toPath(), html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("GameInstaller", "inject " + entryPath, e);
        }
    }
}
