/*
 * Stand-in for the app's servers (the reserved *.example hosts the code calls):
 * config.example (RemoteConfig's config), parameter.appvendor.example (RemoteDataManager's package
 * list), stats.example (AidReportTask, BaseReportTask), analysis.vendor.example
 * (InstallRefererReceiver), themes.example (the online theme list and its files), cdn.example and
 * assets.example (GifManager's GIFs, CustomThumbManager's thumbnails, PlaceHolderDownloader's
 * placeholders, the self-ad stand-in AdManager's app icons and banners) and www.app-vendor.example
 * (the About pages).
 *
 * JDK only. Serves HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 and tells the hosts apart by the
 * Host header. Reads its answers from the files next to it (run from the project root):
 * config.json, packages.json, themes/<tag>.json, and keystore.p12 for HTTPS. The JVM that runs the
 * app finds it through -Djdk.net.hosts.file=stubs/server/hosts and trusts it through
 * -Djavax.net.ssl.trustStore=stubs/server/truststore.p12 (password "stubserver").
 *
 * Alone: java stubs/server/com/fentedex/stubserver/StubServer.java
 * In tests: StubServer.start(), StubServer.requests(url), StubServer.clearRequests(), StubServer.stop().
 * Robolectric loads a copy of this class in each of its sandboxes; the running servers and the
 * record are kept once per JVM (in the system properties), so every copy sees the same ones.
 */
package com.fentedex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final char[] PASSWORD = "stubserver".toCharArray();
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"?(\\d+)");
    private static final Pattern GIF_FILE = Pattern.compile("cdn\\.example/flashlight/power_light_call_show_files/gif/[^/]+\\.gif"
            + "|themes\\.example/files/[^/]+\\.gif");
    private static final Pattern PNG_FILE = Pattern.compile("cdn\\.example/call_show/thu[^/]*/[^/]+\\.png"
            + "|assets\\.example/call_show/img/[^/]+\\.png|themes\\.example/files/[^/]+\\.png"
            + "|assets\\.example/self_ad/[^/]+\\.png");
    private static final Pattern PAGE = Pattern.compile("www\\.app-vendor\\.example/(powerlight/privacypolicy|pl_termofuse)\\.html");

    /** System property keys of the JVM-wide state: the servers and their executor, and the record. */
    private static final String SERVERS = StubServer.class.getName() + ".servers";
    private static final String RECORD = StubServer.class.getName() + ".record";
    private static File dir;

    /**
     * One request as it reached the stand-in, with what it was answered.
     */
    public static final class Request {
        public final String method;
        /** scheme://host/path as the code names it, without the query. */
        public final String url;
        public final String body;
        /** The form fields of the body, decoded (data, sig, ...). */
        public final Map<String, String> form;
        public final int status;
        /** The text answered, or null for media. */
        public final String answer;

        Request(String method, String url, String body, Map<String, String> form, int status, String answer) {
            this.method = method;
            this.url = url;
            this.body = body;
            this.form = form;
            this.status = status;
            this.answer = answer;
        }

        @Override
        public String toString() {
            return method + " " + url + " " + body + " -> " + status + " " + answer;
        }
    }

    /**
     * Starts both servers with the files under stubs/server of the working directory. Does nothing
     * if they are running.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperties().get(SERVERS) != null) {
            return;
        }
        dir = new File("stubs/server");
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        HttpHandler handler = exchange -> handle(exchange, exchange instanceof HttpsExchange ? "https" : "http");
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer secure;
        try {
            secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        } catch (IOException e) {
            // Frees port 80 again, so a later start can bind both.
            plain.stop(0);
            executor.shutdownNow();
            throw e;
        }
        plain.createContext("/", handler);
        plain.setExecutor(executor);
        secure.createContext("/", handler);
        secure.setExecutor(executor);
        plain.start();
        secure.start();
        System.getProperties().put(SERVERS, new Object[] {plain, secure, executor});
    }

    public static synchronized void stop() {
        Object[] servers = (Object[]) System.getProperties().remove(SERVERS);
        if (servers != null) {
            ((HttpServer) servers[0]).stop(0);
            ((HttpServer) servers[1]).stop(0);
            ((ExecutorService) servers[2]).shutdownNow();
        }
    }

    /**
     * The requests recorded for a url as the code names it, e.g. "https://stats.example/api.php",
     * oldest first.
     */
    public static List<Request> requests(String url) {
        List<Request> list = new ArrayList<Request>();
        for (Object[] entry : record()) {
            if (entry[1].equals(url)) {
                @SuppressWarnings("unchecked")
                Map<String, String> form = (Map<String, String>) entry[3];
                list.add(new Request((String) entry[0], (String) entry[1], (String) entry[2], form, (Integer) entry[4],
                        (String) entry[5]));
            }
        }
        return list;
    }

    public static void clearRequests() {
        record().clear();
    }

    /**
     * Each request as {method, url, body, form, status, answer}: plain JDK types, which every copy
     * of this class can read.
     */
    @SuppressWarnings("unchecked")
    private static List<Object[]> record() {
        return (List<Object[]>) System.getProperties().computeIfAbsent(RECORD, key -> new CopyOnWriteArrayList<Object[]>());
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub server on http://127.0.0.1:80 and https://127.0.0.1:443");
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(new File(dir, "keystore.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD);
            // The first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own
            // fails there to set up its curves.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void handle(HttpExchange exchange, String scheme) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String target = host + exchange.getRequestURI().getPath();
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Map<String, String> form = parseForm(body);

            int status = 200;
            String answer = null;
            byte[] out;
            String contentType;
            if (target.equals("config.example/return.php")) {
                answer = "{\"status\":{\"millisecond\":" + System.currentTimeMillis() + ",\"encrypt\":0},\"data\":"
                        + read("config.json") + "}";
            } else if (target.equals("parameter.appvendor.example/api.php")) {
                // The list goes as a string, in the clear.
                answer = "{\"data\":\"" + read("packages.json").replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
            } else if (target.equals("stats.example/api.php")) {
                answer = signed("fentedex", form, "powerclean") ? "0" : "1";
            } else if (target.equals("analysis.vendor.example/api.php")) {
                answer = signed("SIG_PREFIX_PLACEHOLDER", form, "SIG_SUFFIX_PLACEHOLDER") ? "0" : "1";
            } else if (target.equals("themes.example/api.php")) {
                answer = "{\"status\":{\"millisecond\":" + System.currentTimeMillis() + ",\"encrypt\":0},\"data\":"
                        + themes(form.get("data")) + "}";
            }

            if (answer != null) {
                out = answer.getBytes(StandardCharsets.UTF_8);
                contentType = answer.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
            } else if (GIF_FILE.matcher(target).matches()) {
                out = image(target, "gif");
                contentType = "image/gif";
            } else if (PNG_FILE.matcher(target).matches()) {
                out = image(target, "png");
                contentType = "image/png";
            } else if (PAGE.matcher(target).matches()) {
                String title = target.contains("privacypolicy") ? "Privacy Policy" : "Terms of Use";
                answer = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                        + "<body><h1>" + title + "</h1><p>Placeholder page.</p></body></html>";
                out = answer.getBytes(StandardCharsets.UTF_8);
                contentType = "text/html; charset=utf-8";
            } else {
                status = 404;
                answer = "not found";
                out = answer.getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain; charset=utf-8";
            }

            record().add(new Object[] {exchange.getRequestMethod(), scheme + "://" + target, body, form, status, answer});
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return Collections.unmodifiableMap(form);
    }

    /**
     * True when sig is the lower-case hex MD5 of prefix + data + suffix, the signing the app does.
     */
    private static boolean signed(String prefix, Map<String, String> form, String suffix) {
        String data = form.get("data");
        return data != null && md5(prefix + data + suffix).equals(form.get("sig"));
    }

    /**
     * The list kept in themes/<type>.json for the request's type tag, or an empty list.
     */
    private static String themes(String data) throws IOException {
        if (data != null) {
            Matcher matcher = TYPE.matcher(data);
            if (matcher.find() && new File(dir, "themes/" + matcher.group(1) + ".json").isFile()) {
                return read("themes/" + matcher.group(1) + ".json");
            }
        }
        return "[]";
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8).trim();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A 120x120 picture (300x120 for a banner) of one filled circle on a dark ground, its colour
     * taken from the file's name, so every file looks different.
     */
    private static byte[] image(String name, String format) throws IOException {
        int size = 120;
        int width = name.endsWith("_banner.png") ? 300 : size;
        int colour = java.awt.Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.7f, 0.95f) & 0xffffff;
        BufferedImage picture = new BufferedImage(width, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < width; x++) {
                int dx = x - width / 2;
                int dy = y - size / 2;
                picture.setRGB(x, y, dx * dx + dy * dy <= 40 * 40 ? colour : 0x202020);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, format, out);
        return out.toByteArray();
    }
}
