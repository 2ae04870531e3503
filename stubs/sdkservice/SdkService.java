package sdkservice;

import android.net.Uri;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK service (SDK_SERVICE_HOST), a server that can't be had here: a small working
 * replacement on 127.0.0.1. It checks each request's signature, session and device hash, and keeps
 * apps, accounts, verify codes, roles, events and orders in memory. It serves no pages; a run plays
 * a page's part through the WebDialog's lmsdk bridge.
 */
public class SdkService implements HttpHandler {

    /** An app this service serves, with the setup values it answers /app/setup with. */
    public static class App {
        public final int id;
        public final String key;
        public boolean disableAccount;
        public boolean enableFCM;
        public int latestVersion;
        public String latestVersionName = "";
        public boolean mandatoryUpgrade;
        public String actionUrl = "";
        public int htmlVersion;
        public List<String> payments = new ArrayList<String>(Arrays.asList("alipay", "alipayH5", "weipay", "weipayH5"));

        App(int id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    static class User {
        int openID;
        String account;
        String password;
        String phone = "";
        String token = "";
        boolean idCardVerified;
        int onlineSeconds;
        long lastOnline;
        JSONObject character;
    }

    static class Order {
        long id;
        int openID;
        String payType;
        String amount;
        boolean paid;
    }

    private final Map<Integer, App> apps = new HashMap<Integer, App>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String> verifyCodes = new HashMap<String, String>();
    private final Map<Long, Order> orders = new HashMap<Long, Order>();
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String base;
    private int nextOpenID = 10001;
    private long nextOrderID = 20000001;

    public synchronized App addApp(int id, String key) {
        App app = new App(id, key);
        apps.put(id, app);
        return app;
    }

    /** Starts on a free port of 127.0.0.1 and answers the address to set as lmsdk.service.host. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to a phone number; nothing is really sent. */
    public synchronized String verifyCode(String phoneNumber) {
        return verifyCodes.get(phoneNumber);
    }

    /** The role last reported by a user. */
    public synchronized JSONObject character(int openID) {
        User user = userByOpenID(openID);
        return user == null ? null : user.character;
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<JSONObject>(events);
    }

    /** Stands in for a payment provider's notice that an order was paid. */
    public synchronized void markPaid(long orderID) {
        orders.get(orderID).paid = true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String body = new String(readAll(exchange.getRequestBody()), "utf-8");
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), body,
                        exchange.getRequestHeaders().getFirst("x-lmsdk-signature"));
            }
        } catch (Exception e) {
            reply = fail(500, "bad request: " + e);
        }
        byte[] out = reply.toString().getBytes("utf-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject answer(String path, String body, String signature) throws Exception {
        JSONObject req = new JSONObject(body);
        App app = apps.get(req.optInt("appID", -1));
        if (app == null) {
            return fail(404, "unknown app");
        }
        if (signature == null || !signature.equals(sha1hex(body + app.key))) {
            return fail(401, "bad signature");
        }
        if (req.has("deviceHash") && !decrypts(req.getString("deviceHash"), app.key + req.getLong("deviceTime"))) {
            return fail(402, "bad device hash");
        }
        User user = null;
        if (req.has("session")) {
            user = userByOpenID(req.getInt("openID"));
            if (user == null || !req.getString("session").equals(sha1hex(user.openID + user.token + req.getLong("sessionTime")))) {
                return fail(403, "bad session");
            }
        }
        if (path.equals("/notify/alipay/sync")) {
            return alipaySync(new JSONObject(req.getString("result")));
        }
        if (!path.startsWith("/v1/")) {
            return fail(404, "no such path");
        }
        path = path.substring(3);
        if (path.equals("/app/setup")) {
            return setup(app, req);
        } else if (path.equals("/vc/acquire")) {
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            verifyCodes.put(req.getString("phoneNumber"), code);
            return ok();
        } else if (path.equals("/user/check_account")) {
            return findUser(req.getString("account")) == null ? ok() : fail(1, "账号已存在");
        } else if (path.equals("/user/register")) {
            String account = req.getString("account");
            if (findUser(account) != null) {
                return fail(1, "账号已存在");
            }
            if (!useVerifyCode(account, req.getString("verifyCode"))) {
                return fail(2, "验证码错误");
            }
            User created = createUser(account, req.getString("password"));
            created.phone = account;
            return userReply(app, created);
        } else if (path.equals("/user/login")) {
            User found = findUser(req.getString("account"));
            if (found == null || !found.password.equals(req.getString("password"))) {
                return fail(3, "账号或密码错误");
            }
            return userReply(app, found);
        } else if (path.equals("/user/login_direct")) {
            User found = findUser(req.getString("account"));
            if (found == null) {
                found = createUser(req.getString("account"), randomHex(8));
            }
            return userReply(app, found);
        } else if (path.equals("/user/reset_pass")) {
            User found = findUser(req.getString("PhoneNumber"));
            if (found == null || !useVerifyCode(req.getString("PhoneNumber"), req.getString("VerifyCode"))) {
                return fail(2, "验证码错误");
            }
            found.password = req.getString("NewPass");
            return ok();
        } else if (path.equals("/app/query_supported_payments")) {
            return ok().put("list", supported(app, req.getJSONArray("clientSupportedPayments")));
        } else if (path.equals("/event/track") || path.equals("/event/ping")) {
            req.put("path", path);
            events.add(req);
            return ok();
        }
        if (user == null) {
            return fail(403, "not logged in");
        }
        if (path.equals("/user/report_character")) {
            user.character = new JSONObject();
            for (String field : new String[]{"serverID", "gameUID", "gameNickname", "gameLevel", "extraData"}) {
                user.character.put(field, req.get(field));
            }
            return ok();
        } else if (path.equals("/user/bind_phone")) {
            if (!useVerifyCode(req.getString("phoneNumber"), req.getString("verifyCode"))) {
                return fail(2, "验证码错误");
            }
            user.phone = req.getString("phoneNumber");
            return ok();
        } else if (path.equals("/user/modify_pass")) {
            if (!user.password.equals(req.getString("OldPass"))) {
                return fail(3, "原密码错误");
            }
            user.password = req.getString("NewPass");
            return ok().put("password", user.password);
        } else if (path.equals("/user/verify_id_card")) {
            if (req.getString("realName").trim().isEmpty() || !req.getString("idCardNum").matches("\\d{17}[\\dXx]")) {
                return fail(4, "身份信息错误");
            }
            user.idCardVerified = true;
            return ok();
        } else if (path.equals("/user/update_online")) {
            long now = System.currentTimeMillis();
            user.onlineSeconds += (int) ((now - user.lastOnline) / 1000);
            user.lastOnline = now;
            return ok().put("onlineSeconds", user.onlineSeconds);
        } else if (path.equals("/order/create")) {
            return createOrder(app, user, req);
        } else if (path.equals("/order/check")) {
            Order order = orders.get(req.getLong("orderID"));
            if (order == null || order.openID != user.openID) {
                return fail(5, "订单不存在");
            }
            return order.paid ? ok() : fail(6, "订单未支付");
        }
        return fail(404, "no such path");
    }

    private JSONObject setup(App app, JSONObject req) throws JSONException {
        JSONObject reply = ok().put("disableAccount", app.disableAccount).put("enableFCM", app.enableFCM)
                .put("htmlVersion", app.htmlVersion).put("actionUrl", app.actionUrl);
        if (app.latestVersion > req.optInt("versionCodeBuild")) {
            reply.put("latestVersion", String.valueOf(app.latestVersion))
                    .put("latestVersionName", app.latestVersionName)
                    .put("mandatoryUpgrade", app.mandatoryUpgrade);
        }
        return reply;
    }

    private JSONArray supported(App app, JSONArray client) throws JSONException {
        JSONArray list = new JSONArray();
        for (String payment : app.payments) {
            for (int i = 0; i < client.length(); i++) {
                if (payment.equals(client.getString(i))) {
                    list.put(payment);
                }
            }
        }
        return list;
    }

    private JSONObject createOrder(App app, User user, JSONObject req) throws Exception {
        String payType = req.getString("payType");
        if (user.character == null || !req.has("gameUID")) {
            return fail(7, "未上报角色");
        }
        if (!supported(app, req.getJSONArray("supportPayments")).toString().contains("\"" + payType + "\"")) {
            return fail(8, "不支持的支付方式");
        }
        Order order = new Order();
        order.id = nextOrderID++;
        order.openID = user.openID;
        order.payType = payType;
        order.amount = String.format(Locale.ROOT, "%.2f", req.getDouble("amount"));
        orders.put(order.id, order);

        JSONObject payParams = new JSONObject();
        if (payType.equals("alipay")) {
            payParams.put("orderStr", "out_trade_no=" + order.id + "&total_amount=" + order.amount
                    + "&subject=" + Uri.encode(req.getString("productName")));
        } else if (payType.equals("alipayH5")) {
            payParams.put("alipayWebUrl", base + "/pay/alipay_h5?orderID=" + order.id);
        } else if (payType.equals("weipay")) {
            String nonce = randomHex(8);
            long timestamp = System.currentTimeMillis() / 1000;
            String prepay = "wx" + order.id;
            payParams.put("wxAppID", "wx" + app.id).put("wxMchID", "1" + app.id).put("wxPreOrderID", prepay)
                    .put("wxPackageValue", "Sign=WXPay").put("wxNonce", nonce).put("wxTimestamp", timestamp)
                    .put("wxSign", sha1hex(prepay + nonce + timestamp + app.key));
        } else {
            payParams.put("wxWebUrl", base + "/pay/wx_h5?orderID=" + order.id + "&redirect="
                    + Uri.encode(base + "/pay/wx_h5/return?orderID=" + order.id));
        }
        return ok().put("orderID", order.id).put("payType", payType).put("payParams", payParams);
    }

    private JSONObject alipaySync(JSONObject result) throws JSONException {
        Order order = orders.get(result.optLong("out_trade_no", -1));
        if (order == null || !order.payType.equals("alipay") || !order.amount.equals(result.optString("total_amount"))) {
            return fail(9, "支付结果不符");
        }
        order.paid = true;
        return ok();
    }

    private User createUser(String account, String password) {
        User user = new User();
        user.openID = nextOpenID++;
        user.account = account;
        user.password = password;
        user.lastOnline = System.currentTimeMillis();
        users.put(account, user);
        return user;
    }

    private User findUser(String accountOrPhone) {
        for (User user : users.values()) {
            if (user.account.equals(accountOrPhone) || user.phone.equals(accountOrPhone)) {
                return user;
            }
        }
        return null;
    }

    private User userByOpenID(int openID) {
        for (User user : users.values()) {
            if (user.openID == openID) {
                return user;
            }
        }
        return null;
    }

    private boolean useVerifyCode(String phoneNumber, String code) {
        boolean valid = code != null && code.equals(verifyCodes.get(phoneNumber));
        if (valid) {
            verifyCodes.remove(phoneNumber);
        }
        return valid;
    }

    private JSONObject userReply(App app, User user) throws Exception {
        user.token = randomHex(16);
        long timestamp = System.currentTimeMillis() / 1000;
        JSONObject info = new JSONObject().put("account", user.account).put("password", user.password)
                .put("openID", user.openID).put("token", user.token).put("timestamp", timestamp)
                .put("signature", sha1hex(user.openID + user.token + timestamp + app.key))
                .put("bindPhone", !user.phone.isEmpty()).put("idCardVerified", user.idCardVerified)
                .put("onlineSeconds", user.onlineSeconds);
        return ok().put("userInfo", info);
    }

    /** Whether the device hash decrypts, with the key from the app key and device time, to JSON. */
    private static boolean decrypts(String data, String seed) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes("utf-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            String json = new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "utf-8");
            new JSONObject(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String sha1hex(String in) throws Exception {
        return hex(MessageDigest.getInstance("SHA1").digest(in.getBytes("utf-8")));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("rc", 0);
    }

    private static JSONObject fail(int rc, String msg) {
        try {
            return new JSONObject().put("rc", rc).put("msg", msg);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
