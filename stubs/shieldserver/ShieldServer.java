/*
 * Stand-in for the app's server (https://shield.example/api), which can't be had here. It answers
 * every call of ../shared/PROTOCOL.md from what the app sends: it issues serial numbers and
 * secrets, checks "sig" with the secret it issued, and keeps bindings, SMS codes and switches in
 * memory. Accounts and products come from stubs/shield-data.json. It listens over HTTPS on
 * 127.0.0.1 with the key pair the build makes (target/tls/server.p12).
 *
 * Start: ShieldServer [port] [--offer VERSIONCODE] [--force]; --offer sets the newest version
 * that /update/check offers (none by default: 403).
 */
package shieldserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShieldServer implements HttpHandler {

  private static final String[] SWITCHES = {"lockuser", "锁定账号", "开启后禁止账号登录", "login", "登录保护", "开启后输入动态密码才可登录"};

  private final SecureRandom random = new SecureRandom();
  private final HttpsServer server;
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final String offerVersionCode;
  private final boolean force;
  private final JSONArray products;
  private final Map<String, JSONObject> accounts = new HashMap<>();
  private final Map<String, String> secrets = new HashMap<>();
  private final Map<String, List<String>> bindings = new HashMap<>();
  private final Map<String, String> codes = new HashMap<>();
  private final Map<String, String> switches = new HashMap<>();

  private ShieldServer(int port, String offerVersionCode, boolean force) throws Exception {
    this.offerVersionCode = offerVersionCode;
    this.force = force;
    JSONObject data = new JSONObject(new String(Files.readAllBytes(
        Paths.get(System.getProperty("shield.data", "stubs/shield-data.json"))), StandardCharsets.UTF_8));
    products = data.getJSONArray("products");
    JSONArray list = data.getJSONArray("accounts");
    for (int i = 0; i < list.length(); i++) {
      accounts.put(list.getJSONObject(i).getString("userid"), list.getJSONObject(i));
    }
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
    server.createContext("/", this);
    server.setExecutor(executor);
  }

  public static ShieldServer start(int port, String offerVersionCode, boolean force) throws Exception {
    ShieldServer shieldServer = new ShieldServer(port, offerVersionCode, force);
    shieldServer.server.start();
    return shieldServer;
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  /** The last SMS code sent for this account, as a test reads it. */
  public synchronized String smsCode(String product, String userid) {
    return codes.get(product + "|" + userid);
  }

  public static void main(String[] args) throws Exception {
    int port = 443;
    String offer = null;
    boolean force = false;
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("--offer")) {
        offer = args[++i];
      } else if (args[i].equals("--force")) {
        force = true;
      } else {
        port = Integer.parseInt(args[i]);
      }
    }
    start(port, offer, force);
    System.out.println("shield stand-in on 127.0.0.1:" + port);
  }

  private static SSLContext sslContext() throws Exception {
    char[] password = System.getProperty("shield.keystore.password", "changeit").toCharArray();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(System.getProperty("shield.keystore", "target/tls/server.p12"))) {
      keyStore.load(in, password);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
    kmf.init(keyStore, password);
    // Under Robolectric, Conscrypt is the first provider and the JDK's own TLS does not start.
    SSLContext context = Security.getProvider("Conscrypt") != null
        ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }

  @Override
  public void handle(HttpExchange exchange) {
    try {
      String path = exchange.getRequestURI().getPath();
      byte[] body;
      String type = "application/json; charset=UTF-8";
      if (path.startsWith("/download/")) {
        // The body only stands in for the package file: it is the text "apk" plus the request
        // path, which no installer can read, even though the header names the package-archive
        // type; a test can still see which file was asked for.
        body = ("apk " + path).getBytes(StandardCharsets.UTF_8);
        type = "application/vnd.android.package-archive";
      } else {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(in);
        JSONObject request = new JSONObject(in.toString(StandardCharsets.UTF_8));
        JSONObject data = new JSONObject();
        String status;
        synchronized (this) {
          status = answer(path.replaceFirst("^/api", ""), request, data);
        }
        body = new JSONObject().put("status", status).put("message", status.equals("0") ? "ok" : "error")
            .put("data", status.equals("0") ? data : new JSONObject()).toString().getBytes(StandardCharsets.UTF_8);
      }
      exchange.getResponseHeaders().set("Content-Type", type);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    } catch (Exception e) {
      e.printStackTrace();
      exchange.close();
    }
  }

  private static final Map<String, String[]> FIELDS = new HashMap<>();
  static {
    FIELDS.put("/update/check", new String[] {"serialNumber", "guid", "clientVersionCode"});
    FIELDS.put("/heartbeat", new String[] {"serialNumber"});
    FIELDS.put("/user/list", new String[] {"serialNumber", "product"});
    FIELDS.put("/user/verify", new String[] {"serialNumber", "product", "userid", "password"});
    FIELDS.put("/sms/mtoken/send", new String[] {"serialNumber", "product", "userid", "mobile"});
    FIELDS.put("/stoken/bind", new String[] {"serialNumber", "product", "userid", "type", "mtoken"});
    FIELDS.put("/stoken/unbind", new String[] {"serialNumber", "product", "userid", "type", "mtoken"});
    FIELDS.put("/function/client/sync", new String[] {"serialNumber", "userid", "product"});
    FIELDS.put("/function/client/set", new String[] {"serialNumber", "userid", "configName", "configValue", "product"});
  }

  private String answer(String path, JSONObject request, JSONObject data) throws Exception {
    if (path.equals("/stoken/init")) {
      return init(request.optString("guid"), data);
    }
    String[] fields = FIELDS.get(path);
    if (fields == null) {
      return "500";
    }
    for (String field : fields) {
      if (!request.has(field)) {
        return "410";
      }
    }
    if (!request.has("sig")) {
      return "410";
    }
    String serial = request.getString("serialNumber");
    String secret = secrets.get(serial);
    if (secret == null) {
      return "416";
    }
    if (!request.getString("sig").equals(sig(request, secret))) {
      return "422";
    }
    String product = request.optString("product");
    String userid = request.optString("userid");
    List<String> bound = bindings.computeIfAbsent(serial + "|" + product, k -> new ArrayList<>());
    switch (path) {
      case "/update/check":
        if (offerVersionCode == null || Integer.parseInt(offerVersionCode) <= request.getInt("clientVersionCode")) {
          return "403";
        }
        data.put("isForce", String.valueOf(force)).put("clientVersionCode", offerVersionCode)
            .put("updateTime", String.valueOf(System.currentTimeMillis() / 1000))
            .put("downloadURL", "https://shield.example/download/shield-" + offerVersionCode + ".apk")
            .put("discription", "版本 " + offerVersionCode);
        return "0";
      case "/heartbeat":
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sn_secret", secret);
        return "0";
      case "/user/list":
        if (!isProduct(product)) {
          return "417";
        }
        data.put("usernameList", new JSONArray(bound));
        return "0";
      case "/user/verify":
        JSONObject account = accounts.get(userid);
        if (account == null || !md5(account.getString("password")).equals(request.getString("password"))) {
          return "412";
        }
        data.put("mobile", account.getString("mobile")).put("flag", bound.contains(userid) ? "2" : "1");
        return "0";
      case "/sms/mtoken/send":
        String mobile = request.getString("mobile");
        if (!mobile.matches("\\d{11}")) {
          return "415";
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(product + "|" + userid, code);
        // No text message goes to the number: the code is printed to standard output and kept in
        // codes, where smsCode reads it back for tests.
        System.out.println("SMS to " + mobile + " for " + userid + ": " + code);
        return "0";
      case "/stoken/bind":
      case "/stoken/unbind":
        boolean bind = path.equals("/stoken/bind");
        if (!request.getString("type").equals("1")) {
          return bind ? "423" : "425";
        }
        if (!request.getString("mtoken").equals(codes.get(product + "|" + userid))) {
          return "418";
        }
        if (bind ? bound.size() >= 5 : !bound.contains(userid)) {
          return bind ? "501" : "424";
        }
        codes.remove(product + "|" + userid);
        if (bind) {
          if (!bound.contains(userid)) {
            bound.add(userid);
          }
        } else {
          bound.remove(userid);
        }
        return "0";
      case "/function/client/sync":
        if (!bound.contains(userid)) {
          return "424";
        }
        JSONArray configList = new JSONArray();
        for (int i = 0; i < SWITCHES.length; i += 3) {
          configList.put(new JSONObject().put("name", SWITCHES[i]).put("displayName", SWITCHES[i + 1])
              .put("desc", SWITCHES[i + 2]).put("order", i / 3 + 1)
              .put("value", switches.getOrDefault(serial + "|" + product + "|" + userid + "|" + SWITCHES[i], "0")));
        }
        data.put("configList", configList);
        return "0";
      default: // "/function/client/set"
        String name = request.getString("configName");
        String value = request.getString("configValue");
        if (!name.equals(SWITCHES[0]) && !name.equals(SWITCHES[3])) {
          return "420";
        }
        if (!value.equals("0") && !value.equals("1")) {
          return "421";
        }
        if (!bound.contains(userid)) {
          return "424";
        }
        switches.put(serial + "|" + product + "|" + userid + "|" + name, value);
        return "0";
    }
  }

  private String init(String guid, JSONObject data) throws Exception {
    if (guid.isEmpty()) {
      return "413";
    }
    String serial;
    do {
      serial = String.format("%012d", (random.nextLong() & Long.MAX_VALUE) % 1000000000000L);
    } while (secrets.containsKey(serial));
    byte[] secret = new byte[16];
    random.nextBytes(secret);
    secrets.put(serial, hex(secret));
    data.put("serial_number", serial).put("sn_secret", secrets.get(serial))
        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("product_list", products);
    return "0";
  }

  private boolean isProduct(String name) throws Exception {
    for (int i = 0; i < products.length(); i++) {
      if (products.getJSONObject(i).getString("name").equals(name)) {
        return true;
      }
    }
    return false;
  }

  /** md5(hmacSHA1(every key but sig, sorted, as key=value, with the secret)), lower-case hex. */
  private static String sig(JSONObject request, String secret) throws Exception {
    List<String> keys = new ArrayList<>();
    for (Iterator<String> it = request.keys(); it.hasNext();) {
      String key = it.next();
      if (!key.equals("sig")) {
        keys.add(key);
      }
    }
    Collections.sort(keys);
    StringBuilder text = new StringBuilder();
    for (String key : keys) {
      text.append(key).append('=').append(request.getString(key));
    }
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
    return md5(hex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))));
  }

  private static String md5(String text) throws Exception {
    return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
  }

  private static String hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }
}
