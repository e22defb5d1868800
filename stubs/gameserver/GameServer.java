// Stand-in for the game's servers (account host, pay host, game center), which cannot be had here: one small HTTP
// server on loopback, at the address the string resources (HOST, PAY_HOST, ...) point at, which also answers HTTPS
// on TLS_PORT (the account host) with a certificate for 127.0.0.1 that it makes with the JDK's keytool and that this
// JVM, the test device, is set to trust. It keeps its accounts in memory and signs its answers the way the SDK
// checks them.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class GameServer {

    public static final int PORT = 18080;
    public static final int TLS_PORT = 18443;
    private static final String KEY_STORE = "target/gameserver.p12", KEY_STORE_PASSWORD = "gameserver";
    private static final String SIGN_SALT = "YOUR_SIGNIN_SIGN_SALT";

    private static GameServer running;

    /** Each request: its path and scheme, and its form and query fields. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** Fields a test adds to the init answer (update_code, update_url, update_msg, pubkey, ...). */
    public final Map<String, Object> init = new HashMap<>();
    /** The pay host. */
    public PayHost pay = new PayHost();

    final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private int lastUid = 100000;
    private Integer nextRet;
    private boolean tamper;

    static class Account {
        int uid;
        String username, password, pid, passport, token;
    }

    /** Starts the server once; later calls give the running one with its accounts forgotten. */
    public static synchronized GameServer start() throws IOException {
        if (running == null) {
            running = new GameServer();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", running::handle);
            server.start();
            HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(tls()));
            tls.createContext("/", running::handle);
            tls.start();
        }
        synchronized (running) {
            running.requests.clear();
            running.init.clear();
            running.accounts.clear();
            running.sessions.clear();
            running.lastUid = 100000;
            running.nextRet = null;
            running.tamper = false;
            running.pay = new PayHost();
        }
        return running;
    }

    /** The server's key and certificate, made once; the device's default TLS settings trust that certificate. */
    private static SSLContext tls() throws IOException {
        try {
            if (!new File(KEY_STORE).exists()) {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "gameserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                        "-keystore", KEY_STORE, "-storepass", KEY_STORE_PASSWORD).inheritIO().start();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                store.load(in, KEY_STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEY_STORE_PASSWORD.toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            // both: some clients take the default context, others make their own from the trust store settings
            SSLContext.setDefault(context);
            System.setProperty("javax.net.ssl.trustStore", new File(KEY_STORE).getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", KEY_STORE_PASSWORD);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** A test's own call: the next account answer carries this ret. */
    public synchronized void nextRet(int ret) {
        nextRet = ret;
    }

    /** A test's own call: the next account answer is signed wrongly. */
    public synchronized void tamperNext() {
        tamper = true;
    }

    /** The requests made to a path. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new CopyOnWriteArrayList<>();
        for (Map<String, String> request : requests) {
            if (path.equals(request.get("path"))) found.add(request);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int code = 200;
        try {
            Map<String, String> form = fields(exchange);
            requests.add(form);
            System.out.println("GameServer " + form.get("path") + " " + form);
            answer = answer(form.get("path"), form);
        } catch (Exception e) {
            code = 500;
            answer = String.valueOf(e);
        }
        if (answer == null) {
            code = 404;
            answer = "not found";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String path, Map<String, String> form) throws Exception {
        if (path.startsWith(GameCenter.APPSTART)) return GameCenter.appStart(path, form);
        switch (path) {
            case "/api/init":
                return init(form).toString();
            case "/api/signin":
            case "/api/reg":
            case "/api/guest":
            case "/api/guest2":
            case "/api/auth":
                return signed(form, account(path, form)).toString();
            case "/gate.php":
                return pay.answer(form);
            case "/api/gms":
                return signed(form, LinkedAccounts.signIn(this, "google", form.getOrDefault("id", ""))).toString();
            case "/api/fb":
                return signed(form, LinkedAccounts.signIn(this, "facebook", form.getOrDefault("fbid", ""))).toString();
            case "/api/guestbindgoogle2":
                return LinkedAccounts.bind(this, "google", form.getOrDefault("openid", ""), form.get("uid")).toString();
            case "/api/guestbinding":
                return LinkedAccounts.bind(this, "facebook", form.getOrDefault("fid", ""), form.get("uid")).toString();
            default:
                return null;
        }
    }

    private JSONObject init(Map<String, String> form) throws Exception {
        // a session the server knows stays; otherwise ret and sid come back empty and the SDK forgets its login
        String sid = form.getOrDefault("sid", "");
        boolean known = sessions.containsKey(sid);
        JSONObject json = new JSONObject();
        json.put("ret", known ? "0" : "");
        json.put("msg", "");
        json.put("sid", known ? sid : "");
        json.put("update_code", 0);
        for (Map.Entry<String, Object> field : init.entrySet()) {
            json.put(field.getKey(), field.getValue());
        }
        return json;
    }

    private JSONObject account(String path, Map<String, String> form) throws Exception {
        String username = form.getOrDefault("username", "");
        String password = form.getOrDefault("password", "");
        Account account;
        switch (path) {
            case "/api/reg":
                if (username.isEmpty() || password.isEmpty()) return failure(1001, "User name and password are needed.");
                if (accounts.containsKey(username)) return failure(1002, "The user name " + username + " is taken.");
                account = create(username, "p" + (lastUid + 1), "txwy");
                account.password = password;
                break;
            case "/api/signin":
                account = accounts.get(username);
                String appid = form.getOrDefault("appid", "");
                if (account == null || account.password == null
                        || !(password.equals(account.password) || password.equals(md5(appid + account.password)))) {
                    return failure(1003, "Wrong user name or password.");
                }
                break;
            case "/api/guest":
            case "/api/guest2":
                String device = "/api/guest2".equals(path) ? form.getOrDefault("guid", "") : form.getOrDefault("device_id", "");
                if (device.isEmpty()) return failure(1004, "No device id.");
                account = accounts.get("guest:" + device);
                if (account == null) {
                    account = create(null, "", "guest");
                    account.username = "guest" + account.uid;
                    accounts.put("guest:" + device, account);
                }
                break;
            default: // auth: the saved uid with its current token
                account = null;
                for (Account known : accounts.values()) {
                    if (String.valueOf(known.uid).equals(form.get("uid")) && known.token.equals(form.get("token"))) {
                        account = known;
                    }
                }
                if (account == null) return failure(8898, "Please sign in again.");
        }
        return success(account, path.equals("/api/reg") ? "Welcome, " + account.username + "!" : "Signed in as " + account.username + ".");
    }

    Account create(String key, String pid, String passport) {
        Account account = new Account();
        account.uid = ++lastUid;
        account.username = key;
        account.pid = pid;
        account.passport = passport;
        account.token = UUID.randomUUID().toString();
        if (key != null) accounts.put(key, account);
        return account;
    }

    JSONObject success(Account account, String msg) throws Exception {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, account);
        JSONObject json = new JSONObject();
        json.put("ret", 0);
        json.put("msg", msg);
        json.put("uid", account.uid);
        json.put("username", account.username);
        json.put("pid", account.pid);
        json.put("passport", account.passport);
        json.put("sid", sid);
        json.put("token", account.token);
        return json;
    }

    static JSONObject failure(int ret, String msg) throws Exception {
        JSONObject json = new JSONObject();
        json.put("ret", ret);
        json.put("msg", msg);
        return json;
    }

    /** The answer with a test's ret in place of its own, and the time and sign the SDK checks. */
    JSONObject signed(Map<String, String> form, JSONObject json) throws Exception {
        if (nextRet != null) {
            int ret = nextRet;
            nextRet = null;
            json = ret == 92001 || ret == 32203 ? json.put("ret", ret) : failure(ret, "The server answers " + ret + ".");
        }
        String ret = json.get("ret").toString();
        boolean withAccount = ret.isEmpty() || ret.equals("0") || ret.equals("92001") || ret.equals("32203");
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        json.put("time", time);
        String data = form.getOrDefault("time", "") + time + ret;
        if (withAccount) {
            data += json.get("uid").toString() + json.get("username") + json.get("pid") + json.get("passport");
        }
        json.put("sign", tamper ? md5(data) : md5(md5(data) + SIGN_SALT));
        tamper = false;
        return json;
    }

    static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, hash));
    }

    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        form.put("path", exchange.getRequestURI().getPath());
        form.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) form.put("Authorization", authorization);
        return form;
    }
}
