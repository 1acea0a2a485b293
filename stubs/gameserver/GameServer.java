// Stand-in for the studio's game server, used for runs and tests on this machine.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {
    private static final Pattern ANDROID_ID = Pattern.compile("\"androidid\"\\s*:\\s*\"([^\"]*)\"");

    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex, dataDir.toPath());
            } catch (Exception e) {
                send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, Path data) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/login")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = ANDROID_ID.matcher(body);
            String id = m.find() && !m.group(1).isEmpty() ? m.group(1) : "anonymous";
            String json = Files.readString(data.resolve("login.json"));
            int brace = json.indexOf('{') + 1;
            json = json.substring(0, brace) + "\"userid\":\"" + userId(id) + "\"," + json.substring(brace);
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/games")) {
            send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(data.resolve("games.json")));
        } else if (path.startsWith("/games/") && path.endsWith(".zip")) {
            String id = path.substring(7, path.length() - 4);
            Path dir = data.resolve("games").resolve(id);
            if (id.isEmpty() || id.contains("/") || id.contains("..") || !Files.isDirectory(dir)) {
                send(ex, 404, "text/plain", "no such game".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/zip", zip(dir));
            }
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String userId(String deviceId) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(deviceId.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder("u");
        for (int i = 0; i < 6; i++) {
            sb.append(String.format("%02x", hash[i]));
        }
        return sb.toString();
    }

    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path f : files) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/gameserver/data");
        HttpServer server = start(Integer.parseInt(args[0]), dataDir);
        System.out.println("Game server at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
