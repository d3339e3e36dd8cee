// Stand-in for the app's backend (the /estates/... API over HTTPS on port 8080 and the /image/<name> files on
// port 80), which cannot be had: it keeps accounts, codes, stores, orders, withdrawals and messages in memory, starting
// from seed.json. Its certificate (backend.p12, for every host in stubs/hosts) is what the tests' JVM trusts.
// Payment providers never call back here: orders stay unpaid until a test calls markPaid.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {

    /** What an application sends to /merchants and /merchants/modify may change, as the callers name it. */
    private static final String[] STORE_FIELDS = {"name", "shopclass", "image", "introduce", "phone", "phone_name",
            "shopsignature", "license", "discount_members", "disount_boss", "longintude", "latitude", "shopaddress", "detail"};

    private static Backend instance;

    private HttpsServer api;
    private HttpServer files;
    private final Random random = new Random();
    private int nextId;

    private Map<String, JSONObject> accounts;
    private Map<String, JSONObject> stores;        // a store's id is its merchant's account id
    private JSONObject banks;                      // withdrawal account per store id
    private JSONObject pay;
    private JSONArray classes;
    private JSONObject more;
    private JSONArray banners;
    private JSONArray messages;
    private List<JSONObject> orders;
    private List<JSONObject> withdrawals;
    private Map<String, Set<String>> readMessages;
    private Map<String, String> codes;
    private Map<String, byte[]> images;

    /** Starts the server once (HTTPS 8080 for /estates/, HTTP 80 for /image/, on all addresses); later calls return it. */
    public static synchronized Backend start() throws IOException, GeneralSecurityException {
        if (instance == null) {
            final Backend backend = new Backend();
            backend.reset();
            backend.api = HttpsServer.create(new InetSocketAddress(8080), 0);
            backend.api.setHttpsConfigurator(new HttpsConfigurator(tls()));
            backend.api.createContext("/estates/", backend);
            backend.files = HttpServer.create(new InetSocketAddress(80), 0);
            backend.files.createContext("/image/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] image = backend.image(exchange.getRequestURI().getPath().substring("/image/".length()));
                    if (image == null) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        exchange.getResponseHeaders().set("Content-Type", "image/" + (image[1] == 'P' ? "png" : "jpeg"));
                        send(exchange, image);
                    }
                    exchange.close();
                }
            });
            backend.api.start();
            backend.files.start();
            instance = backend;
        }
        return instance;
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        start();
        System.out.println("Backend stand-in: https://<host>:8080/estates/... and http://<host>/image/<name>");
    }

    /** TLS with backend.p12's key and certificate. */
    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "backend-stand-in".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = Backend.class.getResourceAsStream("/backend.p12");
        keys.load(in, password);
        in.close();
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    public synchronized void stop() {
        api.stop(0);
        files.stop(0);
        instance = null;
    }

    /** Drops every change: the state is the seed again. */
    public synchronized void reset() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/seed.json");
        JSONObject seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        in.close();
        nextId = 1000;
        accounts = byId(seed.getJSONArray("accounts"));
        stores = byId(seed.getJSONArray("stores"));
        for (JSONObject store : stores.values()) {
            for (String field : STORE_FIELDS) {
                if (!store.containsKey(field)) store.put(field, "");
            }
            store.put("state", "1");
        }
        banks = seed.getJSONObject("banks");
        pay = seed.getJSONObject("pay");
        classes = seed.getJSONArray("classes");
        more = seed.getJSONObject("more");
        banners = seed.getJSONArray("banners");
        messages = seed.getJSONArray("messages");
        orders = new ArrayList<>();
        for (Object o : seed.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            // seed orders are paid ones, dated "days" before today at "clock"
            Calendar time = Calendar.getInstance();
            time.add(Calendar.DAY_OF_MONTH, -order.getIntValue("days"));
            String[] clock = ((String) order.remove("clock")).split(":");
            time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(clock[0]));
            time.set(Calendar.MINUTE, Integer.parseInt(clock[1]));
            time.set(Calendar.SECOND, 0);
            order.remove("days");
            addOrder(order, time.getTime()).put("paid", true);
        }
        withdrawals = new ArrayList<>();
        for (Object o : seed.getJSONArray("withdrawals")) withdrawals.add((JSONObject) o);
        readMessages = new HashMap<>();
        codes = new HashMap<>();
        images = new HashMap<>();
        for (Map.Entry<String, Object> e : seed.getJSONObject("images").entrySet()) {
            images.put(e.getKey(), png(Integer.parseInt(((String) e.getValue()).substring(1), 16)));
        }
    }

    // ---- for tests: what a payment provider, an admin or a check would do ----

    /** The last code issued for this mobile. */
    public synchronized String code(String mobile) {
        return codes.get(mobile);
    }

    public synchronized JSONObject account(String id) {
        return accounts.get(id);
    }

    public synchronized JSONObject accountByMobile(String mobile) {
        return find(accounts.values(), "mobile", mobile);
    }

    public synchronized JSONObject store(String id) {
        return stores.get(id);
    }

    /** Every order, oldest first, paid or not (field "paid"). */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized void markPaid(String orderId) {
        find(orders, "id", orderId).put("paid", true);
    }

    /** Every withdrawal, oldest first. */
    public synchronized List<JSONObject> withdrawals() {
        return new ArrayList<>(withdrawals);
    }

    /** How many images it keeps: the seed's and every upload. */
    public synchronized int imageCount() {
        return images.size();
    }

    /** The store applied for by this account opens, and the account becomes a merchant. */
    public synchronized void approveMerchant(String userId) {
        stores.get(userId).put("state", "1");
        accounts.get(userId).put("merchants", "1");
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> uploads = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], p, uploads);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        JSONObject reply;
        try {
            reply = call(exchange.getRequestURI().getPath().substring("/estates".length()), p, uploads);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            send(exchange, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        exchange.close();
    }

    private JSONObject call(String path, Map<String, String> p, Map<String, byte[]> uploads) {
        JSONObject account = accounts.get(p.get("id"));
        JSONObject data;
        switch (path) {
            // ---- accounts: data is the account without its password or token ----
            case "/commons/verification/mobile": {
                // a fresh code of 4 to 6 digits, sent to that mobile by SMS (here: kept for code()), not in the reply
                StringBuilder code = new StringBuilder();
                for (int i = 4 + random.nextInt(3); i > 0; i--) code.append(random.nextInt(10));
                codes.put(p.get("mobile"), code.toString());
                return ok(null);
            }
            case "/accounts/register": {
                if (!verified(p)) return fail("验证码错误");
                if (find(accounts.values(), "mobile", p.get("mobile")) != null) return fail("该手机号已注册");
                account = new JSONObject();
                account.put("id", String.valueOf(nextId++));
                account.put("mobile", p.get("mobile"));
                account.put("password", p.get("password"));
                account.put("username", p.get("username"));
                return ok(accountJson(newMember(account)));
            }
            case "/accounts/login":
                // mobile with the password, or with the token the last login gave; data carries a new token
                account = find(accounts.values(), "mobile", p.get("mobile"));
                if (empty(p.get("mobile")) || account == null) return fail("该手机号未注册");
                if (p.containsKey("token")) {
                    if (!p.get("token").equals(account.getString("token"))) return fail("登录已失效");
                } else if (!account.getString("password").equals(p.get("password"))) return fail("密码错误");
                account.put("token", UUID.randomUUID().toString());
                data = accountJson(account);
                data.put("token", account.getString("token"));
                return ok(data);
            case "/accounts/login_other": {
                // type + UserId name a third-party user; a new one becomes a member without a mobile
                String other = p.get("type") + ":" + p.get("UserId");
                account = find(accounts.values(), "other", other);
                if (account == null) {
                    account = new JSONObject();
                    account.put("id", String.valueOf(nextId++));
                    account.put("other", other);
                    account.put("mobile", "");
                    account.put("password", "");
                    account.put("username", "");
                    newMember(account).put("user_image", p.containsKey("UserIcon") ? p.get("UserIcon") : "");
                }
                return ok(accountJson(account));
            }
            case "/accounts/info":
                // UserMobileActivity sends mobile with the code sent to it, MemberInfoUpdActivity username or signature
                if (account == null) return fail("用户不存在");
                if (p.containsKey("mobile") && !verified(p)) return fail("验证码错误");
                JSONObject owner = find(accounts.values(), "mobile", p.get("mobile"));
                if (owner != null && owner != account) return fail("该手机号已被绑定");
                for (String field : new String[]{"mobile", "username", "signature"}) {
                    if (p.containsKey(field)) account.put(field, p.get(field));
                }
                return ok(accountJson(account));
            case "/accounts/finder": {
                // PUT: a new password for a mobile; the old login token ends, data {"token"} is a new one
                if (!verified(p)) return fail("验证码错误");
                account = find(accounts.values(), "mobile", p.get("mobile"));
                if (empty(p.get("mobile")) || account == null) return fail("该手机号未注册");
                account.put("password", p.get("password"));
                account.put("token", UUID.randomUUID().toString());
                data = new JSONObject();
                data.put("token", account.getString("token"));
                return ok(data);
            }
            case "/accounts/image":
            case "/accounts/userimage": {
                // multipart id + image file; data {"image": stored name}, served at /image/<name>
                if (path.endsWith("userimage") && account == null) return fail("用户不存在");
                if (uploads.get("image") == null) return fail("未收到图片");
                String name = p.get("image");
                name = "up" + System.currentTimeMillis() + "_" + (nextId++) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
                images.put(name, uploads.get("image"));
                if (path.endsWith("userimage")) account.put("user_image", name);
                data = new JSONObject();
                data.put("image", name);
                return ok(data);
            }

            // ---- stores ----
            case "/store/classify/list": {
                // the home grid: 7 categories, then "more" at position 7
                JSONArray list = new JSONArray(new ArrayList<Object>(classes.subList(0, Math.min(7, classes.size()))));
                list.add(more);
                return ok(list);
            }
            case "/store/classify/lists":
                return ok(classes);
            case "/store/banners":
                return ok(banners);
            case "/store/banners_details":
                // data.content is the HTML
                return one(find(list(banners), "id", p.get("id")), "轮播不存在");
            case "/store/recommen":
                return ok(storeList(p, null, null));
            case "/store/list/class":
                return ok(storeList(p, p.get("shopclass"), null));
            case "/store/list/keyword":
                return ok(storeList(p, null, p.get("shopnaem")));
            case "/store/list/classxq":
                return one(stores.containsKey(p.get("id")) ? storeJson(stores.get(p.get("id"))) : null, "店铺不存在");

            // ---- merchants: id is the account's; its store gets the same id ----
            case "/merchants": {
                if (account == null) return fail("用户不存在");
                JSONObject store = new JSONObject();
                store.put("id", p.get("id"));
                for (String field : STORE_FIELDS) store.put(field, p.containsKey(field) ? p.get(field) : "");
                store.put("state", "0");
                stores.put(p.get("id"), store);
                return ok(null);
            }
            case "/merchants_is": {
                // MineFragment routes on these message texts
                if (account == null) return fail("用户不存在");
                JSONObject store = stores.get(p.get("id"));
                return reply("1", store == null ? "未申请" : store.getString("state").equals("1") ? "已开启" : "正在审核", null);
            }
            case "/merchants/info":
                return one(stores.containsKey(p.get("id")) ? storeJson(stores.get(p.get("id"))) : null, "店铺不存在");
            case "/merchants/modify": {
                JSONObject store = stores.get(p.get("id"));
                if (store == null) return fail("店铺不存在");
                if (p.containsKey("shopintroduce")) p.put("introduce", p.get("shopintroduce"));
                for (String field : STORE_FIELDS) {
                    if (p.containsKey(field)) store.put(field, p.get(field));
                }
                return ok(storeJson(store));
            }

            // ---- orders ----
            case "/order/generate/order":
                return generateOrder(p);
            case "/order/user/list":
                return ok(userOrders(p.get("user_id"), p.get("time")));
            case "/order/store/list": {
                // the store's paid orders of the month "time" (yyyy-MM), newest first, with the buyer's username
                JSONArray list = new JSONArray();
                for (JSONObject order : paidOrders("store_id", p.get("store_id"))) {
                    if (!order.getString("order_time").startsWith(p.containsKey("time") ? p.get("time") : "")) continue;
                    JSONObject o = (JSONObject) order.clone();
                    JSONObject buyer = accounts.get(order.getString("user_id"));
                    o.put("username", buyer == null ? "" : buyer.getString("username"));
                    list.add(o);
                }
                return ok(list);
            }
            case "/order/store/earnings":
                return ok(earnings(p.get("store_id")));
            case "/order/store/earnings/table":
                return ok(earningsTable(p.get("store_id")));
            case "/order/withdrawal/account":
                // rate (number, percent), bankcard, bankaddress, name, bankcard_phone
                return ok(bank(p.get("id")));
            case "/order/withdrawal/money":
                return withdraw(p);
            case "/order/withdrawal/money_balance": {
                JSONArray list = new JSONArray();
                for (int i = withdrawals.size() - 1; i >= 0; i--) {
                    if (withdrawals.get(i).getString("store_id").equals(p.get("id"))) list.add(withdrawals.get(i));
                }
                return ok(list);
            }

            // ---- messages: listing a page marks it read for that user ----
            case "/system/message": {
                int page = Math.max(1, number(p.get("page"), 1)), limit = number(p.get("limit"), 10);
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * limit; i < Math.min(messages.size(), page * limit); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    list.add(message);
                    read(p.get("id")).add(message.getString("id"));
                }
                return ok(list);
            }
            case "/system/message_is":
                // message "1" while the user has an unread message, else "0"
                return reply("1", read(p.get("id")).size() < messages.size() ? "1" : "0", null);
            default:
                return null;
        }
    }

    /** verificationConde is the code last sent to mobile; a code serves once. */
    private boolean verified(Map<String, String> p) {
        String code = codes.get(p.get("mobile"));
        if (code == null || !code.equals(p.get("verificationConde"))) return false;
        codes.remove(p.get("mobile"));
        return true;
    }

    private JSONObject newMember(JSONObject account) {
        account.put("signature", "");
        account.put("user_image", "");
        account.put("merchants", "0");
        account.put("boss", "0");
        account.put("members", "1");
        accounts.put(account.getString("id"), account);
        return account;
    }

    private static JSONObject accountJson(JSONObject account) {
        JSONObject o = (JSONObject) account.clone();
        o.remove("password");
        o.remove("other");
        o.remove("token");
        return o;
    }

    /** A store as the callers read it: Home reads naem/introduce, the lists shopname/shopintroduce. */
    private static JSONObject storeJson(JSONObject store) {
        JSONObject o = (JSONObject) store.clone();
        o.put("naem", store.get("name"));
        o.put("shopname", store.get("name"));
        o.put("shopintroduce", store.get("introduce"));
        return o;
    }

    /** Open stores (of a class, or whose name holds the keyword) nearest lat/lng first; distance in metres; page from 1. */
    private JSONArray storeList(Map<String, String> p, String shopclass, String keyword) {
        double lat = decimal(p.get("lat")), lng = decimal(p.get("lng"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject store : stores.values()) {
            if (!store.getString("state").equals("1")
                    || shopclass != null && !shopclass.equals(store.getString("shopclass"))
                    || keyword != null && !store.getString("name").contains(keyword)) continue;
            JSONObject o = storeJson(store);
            o.put("distance", Double.isNaN(lat + lng) ? 0 : Math.round(distance(lat, lng,
                    decimal(store.getString("latitude")), decimal(store.getString("longintude")))));
            found.add(o);
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.getLongValue("distance"), b.getLongValue("distance"));
            }
        });
        int page = Math.max(1, number(p.get("page"), 1)), size = number(p.get("size"), 10);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) list.add(found.get(i));
        return list;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    /**
     * pay_type "1" Alipay: data.body is the order string for PayTask.payV2; "0" WeChat: data holds partnerid,
     * prepayid, nonce_str, timestamp, package and the sign made here with the merchant key, which stays here. The
     * order stays unpaid.
     */
    private JSONObject generateOrder(Map<String, String> p) {
        JSONObject buyer = accounts.get(p.get("user_id"));
        JSONObject store = stores.get(p.get("store_id"));
        if (buyer == null || store == null) return fail("下单失败");
        JSONObject order = new JSONObject();
        for (String field : new String[]{"user_id", "store_id", "order_price", "order_perferential", "order_discount",
                "order_total_price", "pay_type"}) {
            order.put(field, p.get(field));
        }
        addOrder(order, new Date()).put("paid", false);
        JSONObject data = new JSONObject();
        data.put("order_number", order.get("order_number"));
        if ("1".equals(p.get("pay_type"))) {
            // Unlike a real Alipay app-payment order string, this body has no method, charset,
            // sign_type, timestamp, version or biz_content JSON, and no signature made with the
            // merchant's private key; out_trade_no, total_amount and subject stand bare at the top
            // level.
            data.put("body", "app_id=" + pay.getString("app_id") + "&out_trade_no=" + order.get("order_number")
                    + "&total_amount=" + order.get("order_total_price") + "&subject=" + store.getString("name"));
        } else {
            data.put("partnerid", pay.getString("partnerid"));
            // A real prepayid is returned by WeChat Pay's unified order API. This stub makes one
            // up locally as "wx" followed by the order number, so WeChat Pay itself never issued
            // it.
            data.put("prepayid", "wx" + order.get("order_number"));
            data.put("nonce_str", Long.toHexString(random.nextLong()));
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("package", "Sign=WXPay");
            // WeChat Pay's app sign: MD5, upper-case hex, of the parameters in name order and the key
            data.put("sign", md5("appid=" + pay.getString("wx_appid") + "&noncestr=" + data.get("nonce_str")
                    + "&package=" + data.get("package") + "&partnerid=" + data.get("partnerid") + "&prepayid="
                    + data.get("prepayid") + "&timestamp=" + data.get("timestamp") + "&key=" + pay.getString("key")));
        }
        return ok(data);
    }

    /** MD5, upper-case hex: WeChat Pay's app sign (tests check a sign with it). */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives the order its id, number, time and the buyer's role ("2" diamond member, else "1"). */
    private JSONObject addOrder(JSONObject order, Date time) {
        String id = String.valueOf(nextId++);
        JSONObject buyer = accounts.get(order.getString("user_id"));
        order.put("id", id);
        order.put("order_number", format("yyyyMMddHHmmss", time) + id);
        order.put("order_time", format("yyyy-MM-dd HH:mm:ss", time));
        order.put("role", buyer != null && "1".equals(buyer.getString("boss")) ? "2" : "1");
        orders.add(order);
        return order;
    }

    /** Paid orders whose key is value, newest first. */
    private List<JSONObject> paidOrders(String key, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : orders) {
            if (order.getBooleanValue("paid") && order.getString(key).equals(value)) list.add(order);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getString("order_time").compareTo(a.getString("order_time"));
            }
        });
        return list;
    }

    /**
     * One element per month, newest first: {orderMonth, monthTotal, monthJian, dataList: [orders with store_name,
     * address]}. With "time" (yyyy-MM) just that month: none when it has no orders.
     */
    private JSONArray userOrders(String userId, String time) {
        Map<String, JSONObject> months = new LinkedHashMap<>();
        for (JSONObject order : paidOrders("user_id", userId)) {
            String month = order.getString("order_time").substring(0, 7);
            if (!empty(time) && !month.equals(time)) continue;
            months.put(month, null);
        }
        JSONArray list = new JSONArray();
        for (String month : months.keySet()) {
            double total = 0, reduced = 0;
            JSONArray monthOrders = new JSONArray();
            for (JSONObject order : paidOrders("user_id", userId)) {
                if (!order.getString("order_time").startsWith(month)) continue;
                JSONObject o = (JSONObject) order.clone();
                JSONObject store = stores.get(order.getString("store_id"));
                o.put("store_name", store.getString("name"));
                o.put("address", store.getString("shopaddress"));
                monthOrders.add(o);
                total += order.getDoubleValue("order_total_price");
                reduced += order.getDoubleValue("order_perferential");
            }
            JSONObject m = new JSONObject();
            m.put("orderMonth", month);
            m.put("monthTotal", round(total));
            m.put("monthJian", round(reduced));
            m.put("dataList", monthOrders);
            list.add(m);
        }
        return list;
    }

    /** Balance: the store's paid orders less its withdrawals. */
    private double balance(String storeId) {
        double money = 0;
        for (JSONObject order : paidOrders("store_id", storeId)) money += order.getDoubleValue("order_total_price");
        for (JSONObject w : withdrawals) {
            if (w.getString("store_id").equals(storeId)) money -= w.getDoubleValue("money");
        }
        return round(money);
    }

    /** Numbers: totalamount, today_amount, yesterday_amount, money (the balance), today_order, yesterday_order. */
    private JSONObject earnings(String storeId) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String today = format("yyyy-MM-dd", new Date()), before = format("yyyy-MM-dd", yesterday.getTime());
        double total = 0, todayAmount = 0, yesterdayAmount = 0;
        int todayOrders = 0, yesterdayOrders = 0;
        for (JSONObject order : paidOrders("store_id", storeId)) {
            double price = order.getDoubleValue("order_total_price");
            total += price;
            if (order.getString("order_time").startsWith(today)) {
                todayAmount += price;
                todayOrders++;
            } else if (order.getString("order_time").startsWith(before)) {
                yesterdayAmount += price;
                yesterdayOrders++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("totalamount", round(total));
        data.put("today_amount", round(todayAmount));
        data.put("yesterday_amount", round(yesterdayAmount));
        data.put("money", balance(storeId));
        data.put("today_order", todayOrders);
        data.put("yesterday_order", yesterdayOrders);
        return data;
    }

    /** This month's takings per day up to today: {turnover_date: month number, turnover_amount: [{name: day, value}]}. */
    private JSONObject earningsTable(String storeId) {
        Calendar now = Calendar.getInstance();
        double[] days = new double[now.get(Calendar.DAY_OF_MONTH) + 1];
        String month = format("yyyy-MM", now.getTime());
        for (JSONObject order : paidOrders("store_id", storeId)) {
            String time = order.getString("order_time");
            if (time.startsWith(month)) days[Integer.parseInt(time.substring(8, 10))] += order.getDoubleValue("order_total_price");
        }
        JSONArray amounts = new JSONArray();
        for (int day = 1; day < days.length; day++) {
            JSONObject point = new JSONObject();
            point.put("name", day);
            point.put("value", round(days[day]));
            amounts.add(point);
        }
        JSONObject data = new JSONObject();
        data.put("turnover_date", String.valueOf(now.get(Calendar.MONTH) + 1));
        data.put("turnover_amount", amounts);
        return data;
    }

    private JSONObject bank(String storeId) {
        JSONObject bank = banks.getJSONObject(storeId);
        if (bank == null) {
            bank = new JSONObject();
            bank.put("rate", pay.getDoubleValue("rate"));
            for (String field : new String[]{"bankcard", "bankaddress", "name", "bankcard_phone"}) bank.put(field, "");
            banks.put(storeId, bank);
        }
        return bank;
    }

    /** Records a withdrawal under review (type "1") and lowers the balance; refused over the balance. */
    private JSONObject withdraw(Map<String, String> p) {
        String storeId = p.get("id");
        if (!stores.containsKey(storeId)) return fail("店铺不存在");
        double money = decimal(p.get("money"));
        if (!(money > 0) || money > balance(storeId)) return fail("余额不足");
        JSONObject bank = bank(storeId);
        JSONObject w = new JSONObject();
        w.put("id", String.valueOf(nextId++));
        w.put("store_id", storeId);
        w.put("type", "1");
        w.put("money", money);
        w.put("money_rate", decimal(p.get("money_rate")));
        w.put("rate", bank.getString("rate"));
        w.put("apply_time", format("yyyy-MM-dd HH:mm:ss", new Date()));
        for (String field : new String[]{"name", "bankcard", "bankaddress", "phone"}) {
            w.put(field, p.get(field));
            bank.put(field.equals("phone") ? "bankcard_phone" : field, p.get(field));
        }
        withdrawals.add(w);
        return ok(null);
    }

    private Set<String> read(String userId) {
        if (!readMessages.containsKey(userId)) readMessages.put(userId, new HashSet<String>());
        return readMessages.get(userId);
    }

    private synchronized byte[] image(String name) {
        return images.get(name);
    }

    // ---- helpers ----

    private static JSONObject reply(String status, String message, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", status);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    private static JSONObject ok(Object data) {
        return reply("1", "成功", data);
    }

    private static JSONObject fail(String message) {
        return reply("0", message, null);
    }

    private static JSONObject one(JSONObject data, String missing) {
        return data == null ? fail(missing) : ok(data);
    }

    private static JSONObject find(Iterable<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (value != null && value.equals(o.getString(key))) return o;
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : array) list.add((JSONObject) o);
        return list;
    }

    private static Map<String, JSONObject> byId(JSONArray array) {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        for (JSONObject o : list(array)) map.put(o.getString("id"), o);
        return map;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double decimal(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** A solid square of one colour, for the images the seed names. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (empty(form)) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to p; a file part puts its file name in p and its bytes in uploads. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> uploads) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];       // a leading CRLF makes the first delimiter like the others
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0 && data[at + delimiter.length] != '-') {
            int headers = at + delimiter.length + 2;
            int content = indexOf(data, crlf2, headers) + 4;
            int next = indexOf(data, delimiter, content);
            String head = new String(data, headers, content - 4 - headers, StandardCharsets.UTF_8);
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            byte[] value = Arrays.copyOfRange(data, content, next);
            if (fileName == null) {
                p.put(name, new String(value, StandardCharsets.UTF_8));
            } else {
                p.put(name, fileName);
                uploads.put(name, value);
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) j++;
            if (j == part.length) return i;
        }
        return -1;
    }
}
