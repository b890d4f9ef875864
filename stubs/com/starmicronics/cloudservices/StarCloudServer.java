// Stand-in for the Star Cloud service that SettingsDialog talks to (login, device registration and connection), served over https on this machine.
package com.starmicronics.cloudservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Accounts are added with {@link #addAccount}. GET /api/login?user_name=&password= opens a retailer session;
 * POST /devices (key, session) registers a new device of that retailer; POST /devices/connect (key, session,
 * device_id) connects a registered one. Bad data gets {"error": ...}. The certificate (CN=localhost) is made at
 * start with the JDK's keytool; a client trusts it through {@link #clientContext()}.
 */
public class StarCloudServer {
    static class Retailer {
        String id, name, password, key, session;
        Map<String, String> devices = new HashMap<>();
    }

    private final Map<String, Retailer> accounts = new HashMap<>();
    private final HttpsServer server;
    private final KeyStore store;
    private int deviceCount;

    private StarCloudServer(int port) throws Exception {
        File file = File.createTempFile("starcloud", ".p12");
        file.delete();
        String pass = UUID.randomUUID().toString();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "starcloud", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", pass, "-keypass", pass).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, pass.toCharArray());
        }
        file.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
    }

    public static StarCloudServer start(int port) throws Exception {
        return new StarCloudServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** An SSL context that trusts this server's certificate. */
    public SSLContext clientContext() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    public synchronized void addAccount(String userName, String password, String retailerName) {
        Retailer r = new Retailer();
        r.id = String.valueOf(accounts.size() + 1);
        r.name = retailerName;
        r.password = password;
        r.key = UUID.randomUUID().toString();
        accounts.put(userName, r);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        parse(body.toString("UTF-8"), params);
        JSONObject reply = new JSONObject();
        try {
            JSONObject result = answer(exchange.getRequestURI().getPath(), params);
            if (result == null) reply.put("error", "invalid request");
            else reply.put("result", result);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        if (path.equals("/api/login")) {
            Retailer r = accounts.get(p.get("user_name"));
            if (r == null || !r.password.equals(p.get("password"))) return null;
            r.session = UUID.randomUUID().toString();
            return new JSONObject().put("session", r.session).put("name", r.name).put("key", r.key).put("retailer_id", r.id);
        }
        Retailer r = null;
        for (Retailer each : accounts.values())
            if (each.key.equals(p.get("key")) && each.session != null && each.session.equals(p.get("session"))) r = each;
        if (r == null) return null;
        String deviceId;
        if (path.equals("/devices")) {
            deviceId = String.valueOf(++deviceCount);
            r.devices.put(deviceId, "Device " + deviceId);
        } else if (path.equals("/devices/connect") && r.devices.containsKey(p.get("device_id"))) {
            deviceId = p.get("device_id");
        } else {
            return null;
        }
        return new JSONObject().put("session", UUID.randomUUID().toString()).put("retailer_id", r.id)
                .put("name", r.devices.get(deviceId)).put("key", r.key).put("device_id", deviceId);
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
