/*
 * Stand-in server written for this project, replacing the app's real server and the outside services
 * it calls (the IP lookup and the Baidu OCR service). It answers the contract of the app's
 * NetworkControl on one loopback port, keeps its data in memory and seeds it from data.json beside it.
 * Every host of the app collapses onto it through the system property creditstore.server.
 */
package com.evnono.creditstore.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * 积分商城服务端替身。start(port) 启动（同一 JVM 内重复启动同一端口时返回正在运行的那一个），
 * main 用于命令行启动。测试可用 lastSmsCode 读取短信验证码，用 payCash / ship 模拟支付宝回调和发货，
 * 用 failNext 让某接口的下一次请求失败。
 */
public class StubServer {
    /** 与 SignUtils 相同的签名盐 */
    private static final String SALT = "YOUR_SIGN_SALT";
    /** data.json、files/、upload/ 所在目录（相对于工程根目录） */
    private static final Path DIR = Paths.get("stubs", "server");

    private final Random random = new Random();
    private long seq = 1000;
    private int signReward, scanTimesPerDay;
    private JSONArray categories;
    private final Map<Long, JSONObject> goods = new LinkedHashMap<>(), skus = new HashMap<>(), users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<Long, String> signDays = new HashMap<>();
    private final List<JSONObject> addresses = new ArrayList<>(), collects = new ArrayList<>(), orders = new ArrayList<>(),
            logs = new ArrayList<>(), moneys = new ArrayList<>(), operators = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private JSONObject cover, version;
    private String failNext;
    private byte[] apk;
    private PrivateKey alipayKey;

    private StubServer() {
    }

    /** 端口取自参数，否则取自 creditstore.server 的地址，缺省 8089 */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(System.getProperty("creditstore.server", "http://127.0.0.1:8089")).getPort();
        start(port);
        System.out.println("StubServer listening on http://127.0.0.1:" + port);
    }

    /** 在 127.0.0.1:port 启动 */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.load();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /** 最近一次发给该手机号的短信验证码（注册或重置密码），没有则为 null */
    public String lastSmsCode(String phone) {
        synchronized (this) {
            return lastCodes.get(phone);
        }
    }

    /** 支付宝异步通知的替身：待付款订单的现金部分已付（isCost=1） */
    public void payCash(long orderId) {
        synchronized (this) {
            JSONObject order = find(orders, orderId);
            if (order != null && order.getIntValue("type") == 1)
                order.put("isCost", 1);
        }
    }

    /** 后台发货：待发货订单变为已发货并记下快递公司和单号 */
    public void ship(long orderId, String express, String expressNo) {
        synchronized (this) {
            JSONObject order = find(orders, orderId);
            if (order != null && order.getIntValue("type") == 1 && order.getIntValue("isCost") == 1) {
                order.put("type", 2);
                order.put("express", express);
                order.put("expressNo", expressNo);
            }
        }
    }

    /** 该接口（如 "app/goods/list"）的下一次请求以服务器错误（err_code 500）回复 */
    public void failNext(String path) {
        synchronized (this) {
            failNext = path;
        }
    }

    /** 读入 data.json 和版本的 apk */
    private void load() throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8),
                Feature.AllowComment);
        signReward = data.getIntValue("signReward");
        scanTimesPerDay = data.getIntValue("scanTimesPerDay");
        categories = data.getJSONArray("categories");
        for (JSONObject g : data.getJSONArray("goods").toJavaList(JSONObject.class)) {
            goods.put(g.getLong("id"), g);
            for (int i = 0; i < g.getJSONArray("skus").size(); i++) {
                JSONObject sku = g.getJSONArray("skus").getJSONObject(i);
                sku.put("goodsId", g.getLong("id"));
                skus.put(sku.getLong("id"), sku);
            }
        }
        for (JSONObject u : data.getJSONArray("users").toJavaList(JSONObject.class)) {
            u.put("createtime", new Date());
            users.put(u.getLong("id"), u);
        }
        addresses.addAll(data.getJSONArray("addresses").toJavaList(JSONObject.class));
        cover = data.getJSONObject("cover");
        version = data.getJSONObject("version");
        apk = Files.readAllBytes(DIR.resolve(version.getString("apk")));
        version.remove("apk");
        version.put("md5", md5(apk));
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = ex.getRequestMethod().equals("GET");
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type.startsWith("multipart/form-data"))
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
            else
                parseForm(new String(body, StandardCharsets.ISO_8859_1), p);

            if (get && path.equals("/version/latest")) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (get && path.equals("/wap/index")) {
                send(ex, 200, "text/html; charset=utf-8", wap(p.get("token")).getBytes(StandardCharsets.UTF_8));
            } else if (get && path.startsWith("/upload/") && !path.contains("..")) {
                byte[] img;
                synchronized (this) {
                    img = uploads.get(path);
                }
                if (img == null && Files.isRegularFile(DIR.resolve(path.substring(1))))
                    img = Files.readAllBytes(DIR.resolve(path.substring(1)));
                if (img == null)
                    send(ex, 404, "text/plain", "not found".getBytes());
                else
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img);
            } else if (path.equals("/service/getIpInfo.php")) {
                // The lookup service this path answers for also puts country, region, city and ISP
                // fields in data. Here data holds only the caller's address, which is a loopback
                // address because the server binds only to 127.0.0.1.
                JSONObject ip = new JSONObject();
                ip.put("ip", ex.getRemoteAddress().getAddress().getHostAddress());
                json(ex, map("code", 0, "data", ip));
            } else if (path.equals("/idl_baidu/baiduocrpay/idlocrpaid")) {
                json(ex, ocr(files.get("image")));
            } else if (path.startsWith("/app/") || path.equals("/file/icon") || path.equals("/version/latest")) {
                JSONObject reply;
                synchronized (this) {
                    reply = api(path.substring(1), p, files);
                }
                json(ex, reply);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, map("err_code", 500, "err_msg", "服务器错误", "data", new JSONObject()));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** 拆分 multipart/form-data：文本部分进 p，文件部分进 files（按字段名） */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String head = part.substring(0, split);
            String name = attr(head, "name");
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (name == null)
                continue;
            if (attr(head, "filename") != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                p.put(name + ".filename", new String(attr(head, "filename").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0)
            at = head.indexOf(";" + name + "=\"");
        if (at < 0)
            return null;
        int start = at + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void json(HttpExchange ex, JSONObject obj) throws IOException {
        send(ex, 200, "application/json; charset=utf-8",
                JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ API

    /** 业务失败：以给定 err_code 和 err_msg 回复 */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Fail fail(String msg) {
        return new Fail(300, msg);
    }

    private JSONObject api(String path, Map<String, String> p, Map<String, byte[]> files) {
        try {
            if (path.equals(failNext)) {
                failNext = null;
                throw new Fail(500, "服务器错误");
            }
            if (!path.equals("version/latest") && !signed(p))
                throw fail("签名错误");
            JSONObject user = users.get(tokens.get(String.valueOf(p.get("token"))));
            if ((path.startsWith("app/do/") || path.equals("file/icon")) && user == null)
                throw new Fail(301, "请先登录");
            Object data = call(path, p, files, user);
            return map("err_code", 200, "err_msg", path.equals("app/code") || path.equals("app/repassCode") ? "验证码已发送" : "成功",
                    "data", data == null ? new JSONObject() : data);
        } catch (Fail f) {
            return map("err_code", f.code, "err_msg", f.getMessage(), "data", new JSONObject());
        } catch (IllegalArgumentException | com.alibaba.fastjson.JSONException e) {
            return map("err_code", 300, "err_msg", "参数错误", "data", new JSONObject());
        }
    }

    private Object call(String path, Map<String, String> p, Map<String, byte[]> files, JSONObject user) {
        long uid = user == null ? 0 : user.getLongValue("id");
        switch (path) {
            case "app/login": {
                for (JSONObject u : users.values())
                    if (u.getString("username").equals(p.get("username")) && u.getString("password").equals(p.get("password")))
                        return newToken(u);
                throw fail("用户名或密码错误");
            }
            case "app/register": {
                String phone = p.get("cellphone");
                if (userByPhone(phone) != null)
                    throw fail("该手机号已注册");
                if (param(p, "code") == null || !p.get("code").equals(codes.get("reg" + phone)))
                    throw fail("验证码错误");
                if (param(p, "password") == null)
                    throw fail("请输入密码");
                codes.remove("reg" + phone);
                JSONObject u = map("id", ++seq, "username", phone, "cellphone", phone, "password", p.get("password"),
                        "sex", 2, "constellation", 0, "grade", 0L, "vip", 0, "status", 1, "type", 0, "createtime", new Date());
                users.put(seq, u);
                return newToken(u);
            }
            case "app/code":
                if (userByPhone(p.get("cellphone")) != null)
                    throw fail("该手机号已注册");
                return sendSms("reg", p.get("cellphone"));
            case "app/repassCode":
                if (userByPhone(p.get("cellphone")) == null)
                    throw fail("该手机号未注册");
                return sendSms("reset", p.get("cellphone"));
            case "app/rewrite": {
                JSONObject u = userByPhone(p.get("username"));
                if (u == null || param(p, "code") == null || !p.get("code").equals(codes.get("reset" + p.get("username"))))
                    throw fail("验证码错误");
                if (param(p, "newpass") == null)
                    throw fail("请输入新密码");
                codes.remove("reset" + p.get("username"));
                u.put("password", p.get("newpass"));
                return null;
            }
            case "app/logout":
                tokens.remove(String.valueOf(p.get("token")));
                return null;
            case "app/do/user/info":
                return userView(user);
            case "app/do/user/save": {
                for (String k : new String[]{"icon", "username", "nickname", "remark", "province", "city", "area"})
                    if (p.containsKey(k))
                        user.put(k, p.get(k));
                for (String k : new String[]{"sex", "constellation"})
                    if (param(p, k) != null)
                        user.put(k, Integer.valueOf(p.get(k)));
                if (param(p, "birthdayStr") != null)
                    user.put("birthday", new Date(java.sql.Date.valueOf(p.get("birthdayStr")).getTime()));
                user.put("updatetime", new Date());
                return userView(user);
            }
            case "file/icon": {
                if (files.get("files") == null)
                    throw fail("请选择图片");
                String name = String.valueOf(p.get("files.filename"));
                String iconPath = "/upload/icon/" + (++seq) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
                uploads.put(iconPath, files.get("files"));
                return list(map("id", seq, "name", name, "path", iconPath));
            }
            case "app/do/user/issign":
                return LocalDate.now().toString().equals(signDays.get(uid)) ? 1 : 0;
            case "app/do/user/sign":
                if (LocalDate.now().toString().equals(signDays.get(uid)))
                    throw fail("今日已签到!");
                signDays.put(uid, LocalDate.now().toString());
                credit(user, 0, signReward, "每日签到");
                return null;
            case "app/goods/list": {
                String category = param(p, "categoryId"), name = param(p, "name");
                List<JSONObject> found = goods.values().stream()
                        .filter(g -> category == null || g.getString("categoryId").equals(category))
                        .filter(g -> name == null || g.getString("name").contains(name))
                        .collect(Collectors.toList());
                JSONObject page = page(p, found);
                if (found.isEmpty())
                    page.remove("data");
                return page;
            }
            case "app/goods/details": {
                JSONObject g = goods.get(longParam(p, "id"));
                if (g == null)
                    return new JSONObject();
                g = (JSONObject) g.clone();
                JSONObject c = user == null ? null : collect(uid, g.getLongValue("id"));
                if (c != null)
                    g.put("collect", c);
                return g;
            }
            case "app/goods/sku":
                return orEmpty(skus.get(longParam(p, "skuId")));
            case "app/do/collect/goods":
                return orEmpty(collect(uid, longParam(p, "goodsId")));
            case "app/do/collect/add": {
                long goodsId = longParam(p, "goodsId");
                if (!goods.containsKey(goodsId))
                    throw fail("商品不存在");
                if (collect(uid, goodsId) == null)
                    collects.add(0, map("id", ++seq, "userId", uid, "goodsId", goodsId, "createtime", new Date()));
                return null;
            }
            case "app/do/collect/del": {
                long goodsId = longParam(p, "goodsId");
                collects.removeIf(c -> c.getLongValue("userId") == uid && c.getLongValue("goodsId") == goodsId);
                return null;
            }
            case "app/do/collect/list": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject c : mine(collects, uid)) {
                    JSONObject row = (JSONObject) c.clone();
                    row.put("goods", goods.get(c.getLong("goodsId")));
                    rows.add(row);
                }
                return page(p, rows);
            }
            case "app/do/address/getDefult":
                return orEmpty(mine(addresses, uid).stream().filter(a -> a.getIntValue("isdefault") == 1).findFirst().orElse(null));
            case "app/do/address/list":
                return new JSONArray(new ArrayList<>(mine(addresses, uid)));
            case "app/do/address/save": {
                JSONObject a;
                if (param(p, "id") == null) {
                    a = map("id", ++seq, "userId", uid, "isdefault", 0);
                    addresses.add(a);
                } else if ((a = mineById(addresses, uid, longParam(p, "id"))) == null) {
                    throw fail("地址不存在");
                }
                for (String k : new String[]{"name", "phone", "province", "city", "area", "address"})
                    if (p.containsKey(k))
                        a.put(k, p.get(k));
                if (param(p, "isdefault") != null)
                    a.put("isdefault", Integer.valueOf(p.get("isdefault")));
                if (a.getIntValue("isdefault") == 1)
                    for (JSONObject other : mine(addresses, uid))
                        if (other != a)
                            other.put("isdefault", 0);
                return a;
            }
            case "app/do/address/del": {
                long id = longParam(p, "id");
                addresses.removeIf(a -> a.getLongValue("userId") == uid && a.getLongValue("id") == id);
                return null;
            }
            case "app/do/order/buy":
                return buy(user, JSON.parseArray(p.get("skuIds")), param(p, "addressId"));
            case "app/do/order/pay": {
                JSONObject order = order(uid, longParam(p, "orderId"));
                if (order.getIntValue("type") != 0)
                    throw fail("订单状态错误");
                if (user.getLongValue("grade") < order.getLongValue("totle"))
                    throw fail("积分不足！");
                credit(user, 1, order.getLongValue("totle"), "订单支付 " + order.getString("orderNo"));
                order.put("type", 1);
                order.put("isCost", order.getLongValue("totleCost") == 0 ? 1 : 0);
                return order;
            }
            case "app/do/order/list": {
                String type = param(p, "type"), isCost = param(p, "isCost");
                return page(p, mine(orders, uid).stream()
                        .filter(o -> type == null || o.getString("type").equals(type))
                        .filter(o -> isCost == null || o.getString("isCost").equals(isCost))
                        .collect(Collectors.toList()));
            }
            case "app/do/order/details":
                return orEmpty(mineById(orders, uid, longParam(p, "id")));
            case "app/do/order/cancel": {
                JSONObject order = order(uid, longParam(p, "orderId"));
                int type = order.getIntValue("type");
                if (type != 0 && type != 1)
                    throw fail("订单无法取消");
                for (JSONObject item : order.getJSONArray("items").toJavaList(JSONObject.class)) {
                    JSONObject sku = skus.get(item.getLong("skuId"));
                    sku.put("count", sku.getLongValue("count") + item.getLongValue("count"));
                }
                if (type == 1)
                    credit(user, 0, order.getLongValue("totle"), "取消订单退还 " + order.getString("orderNo"));
                order.put("type", -1);
                return null;
            }
            case "app/do/order/finsh": {
                JSONObject order = order(uid, longParam(p, "orderId"));
                if (order.getIntValue("type") != 2)
                    throw fail("订单状态错误");
                order.put("type", 3);
                return null;
            }
            case "app/do/pay/alipay": {
                JSONObject order = order(uid, longParam(p, "orderId"));
                if (order.getIntValue("type") != 1 || order.getIntValue("isCost") != 0)
                    throw fail("订单无需支付");
                return alipayOrder(order);
            }
            case "app/do/operator/save": {
                JSONObject order = order(uid, longParam(p, "orderId"));
                if (param(p, "details") == null)
                    throw fail("请填写投诉内容");
                JSONObject op = map("id", ++seq, "userId", uid, "orderId", order.getLong("id"), "details", p.get("details"),
                        "createtime", new Date());
                operators.add(op);
                return op;
            }
            case "app/do/log/list": {
                String type = param(p, "type");
                return page(p, mine(logs, uid).stream().filter(l -> type == null || l.getString("type").equals(type))
                        .collect(Collectors.toList()));
            }
            case "app/do/scan/times":
                return scansLeft(uid);
            case "app/do/scan/in":
                return scan(user, p);
            case "app/do/scan/message": {
                JSONObject money = mineById(moneys, uid, longParam(p, "id"));
                if (money == null)
                    throw fail("记录不存在");
                money.put("message", p.get("message"));
                return null;
            }
            case "app/do/scan/list": {
                long start = longParam(p, "start"), end = longParam(p, "end");
                return new JSONArray(mine(moneys, uid).stream()
                        .filter(m -> m.getDate("createtime").getTime() >= start && m.getDate("createtime").getTime() <= end)
                        .collect(Collectors.toList()));
            }
            case "version/latest":
                return "0".equals(p.get("type")) ? version : new JSONObject();
            case "app/cover/latest":
                return orEmpty(cover);
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    /** 下单：检查库存并扣减，按会员价计算积分和现金（运费每件商品只算一次） */
    private Object buy(JSONObject user, JSONArray wanted, String addressId) {
        long uid = user.getLongValue("id");
        JSONObject address = addressId == null ? null : mineById(addresses, uid, Long.parseLong(addressId));
        if (address == null)
            throw fail("请选择收货地址");
        if (wanted == null || wanted.isEmpty())
            throw fail("请选择商品");
        for (int i = 0; i < wanted.size(); i++) {
            JSONObject sku = skus.get(wanted.getJSONObject(i).getLong("id"));
            long count = wanted.getJSONObject(i).getLongValue("count");
            if (sku == null || count <= 0 || sku.getLongValue("count") < count)
                throw fail("库存不足！");
        }
        boolean vip = user.getIntValue("vip") > 0;
        long totle = 0, totleCost = 0;
        JSONArray items = new JSONArray();
        Map<Long, Long> postFees = new HashMap<>();
        for (int i = 0; i < wanted.size(); i++) {
            JSONObject sku = skus.get(wanted.getJSONObject(i).getLong("id"));
            JSONObject g = goods.get(sku.getLong("goodsId"));
            long count = wanted.getJSONObject(i).getLongValue("count");
            long price = sku.getLongValue(vip ? "vipPrice" : "price"), cost = sku.getLongValue(vip ? "vipCost" : "cost");
            sku.put("count", sku.getLongValue("count") - count);
            totle += count * price;
            totleCost += count * cost;
            postFees.put(g.getLong("id"), g.getLongValue("postFee"));
            items.add(map("id", ++seq, "goodsId", g.getLong("id"), "skuId", sku.getLong("id"), "icon", g.getString("cover"),
                    "title", g.getString("name"), "skuName", sku.getString("title"), "count", count, "price", price, "cost", cost));
        }
        for (long fee : postFees.values())
            totleCost += fee;
        address = (JSONObject) address.clone();
        address.remove("userId");
        JSONObject order = map("id", ++seq, "userId", uid,
                "orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq, "type", 0, "isCost", 0,
                "totle", totle, "totleCost", totleCost, "items", items, "address", address, "createtime", new Date());
        orders.add(0, order);
        return order.getLong("id");
    }

    /** 扫描纸币：每日次数、号码查重，奖励 面额(元)×10 积分 */
    private Object scan(JSONObject user, Map<String, String> p) {
        long uid = user.getLongValue("id");
        String moneyNo = param(p, "moneyNo");
        long amount = param(p, "amount") == null ? 0 : Long.parseLong(p.get("amount"));
        if (moneyNo == null || amount <= 0)
            throw fail("参数错误");
        if (scansLeft(uid) <= 0)
            throw fail("今日扫描次数已用完");
        for (JSONObject m : moneys)
            if (m.getString("moneyNo").equalsIgnoreCase(moneyNo))
                throw fail("号码重复");
        JSONObject money = map("id", ++seq, "userId", uid, "moneyNo", moneyNo, "amount", amount,
                "longitude", param(p, "longitude") == null ? 0.0 : Double.parseDouble(p.get("longitude")),
                "latitude", param(p, "latitude") == null ? 0.0 : Double.parseDouble(p.get("latitude")), "createtime", new Date());
        moneys.add(0, money);
        credit(user, 0, amount / 100 * 10, "扫描纸币 " + moneyNo);
        return map("id", money.getLong("id"), "times", mine(moneys, uid).size());
    }

    private int scansLeft(long uid) {
        long today = mine(moneys, uid).stream()
                .filter(m -> m.getDate("createtime").toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now()))
                .count();
        return (int) Math.max(0, scanTimesPerDay - today);
    }

    /** 积分变动并记一条积分记录：type 0 收入，1 支出 */
    private void credit(JSONObject user, int type, long count, String remark) {
        if (count == 0)
            return;
        user.put("grade", user.getLongValue("grade") + (type == 0 ? count : -count));
        logs.add(0, map("id", ++seq, "userId", user.getLong("id"), "type", type, "count", count, "remark", remark,
                "createtime", new Date()));
    }

    /** 支付宝 APP 支付订单串（本服务自生成的 RSA 密钥签名，SHA1withRSA） */
    private String alipayOrder(JSONObject order) {
        try {
            // Unlike an order string made for Alipay, where the merchant signs with a private key
            // whose public half is registered with Alipay, this key pair is generated here on
            // first use and kept only in memory. No Alipay gateway holds the matching public key,
            // so the sign has the right form but matches no registered key.
            if (alipayKey == null) {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(1024);
                alipayKey = gen.generateKeyPair().getPrivate();
            }
            Map<String, String> params = new TreeMap<>();
            // A real order string carries the id of an application registered with Alipay; here
            // app_id is a fixed value tied to no such application.
            params.put("app_id", "2016000000000000");
            params.put("biz_content", JSON.toJSONString(map("out_trade_no", order.getString("orderNo"), "product_code",
                    "QUICK_MSECURITY_PAY", "subject", "积分商城订单", "total_amount",
                    String.format("%.2f", order.getLongValue("totleCost") / 100.0), "timeout_express", "30m")));
            params.put("charset", "utf-8");
            params.put("method", "alipay.trade.app.pay");
            params.put("sign_type", "RSA");
            params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            params.put("version", "1.0");
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(alipayKey);
            signer.update(params.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                    .collect(Collectors.joining("&")).getBytes(StandardCharsets.UTF_8));
            params.put("sign", Base64.getEncoder().encodeToString(signer.sign()));
            return params.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String sendSms(String kind, String phone) {
        if (phone == null || !phone.matches("\\d{11}"))
            throw fail("手机号码错误");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(kind + phone, code);
        lastCodes.put(phone, code);
        System.out.println("[StubServer SMS] " + phone + ": 您的验证码是 " + code);
        return null;
    }

    private String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getLong("id"));
        return token;
    }

    private JSONObject userByPhone(String phone) {
        return users.values().stream().filter(u -> u.getString("cellphone").equals(phone)).findFirst().orElse(null);
    }

    private static JSONObject userView(JSONObject user) {
        JSONObject view = (JSONObject) user.clone();
        view.remove("password");
        return view;
    }

    private JSONObject collect(long uid, long goodsId) {
        return mine(collects, uid).stream().filter(c -> c.getLongValue("goodsId") == goodsId).findFirst().orElse(null);
    }

    private JSONObject order(long uid, long id) {
        JSONObject order = mineById(orders, uid, id);
        if (order == null)
            throw fail("订单不存在");
        return order;
    }

    private static List<JSONObject> mine(List<JSONObject> rows, long uid) {
        return rows.stream().filter(r -> r.getLongValue("userId") == uid).collect(Collectors.toList());
    }

    private static JSONObject mineById(List<JSONObject> rows, long uid, long id) {
        JSONObject row = find(rows, id);
        return row != null && row.getLongValue("userId") == uid ? row : null;
    }

    private static JSONObject find(List<JSONObject> rows, long id) {
        return rows.stream().filter(r -> r.getLongValue("id") == id).findFirst().orElse(null);
    }

    /** 分页：pageNum 从 1 起，numPerPage 缺省 10 */
    private static JSONObject page(Map<String, String> p, List<JSONObject> rows) {
        int num = param(p, "numPerPage") == null ? 10 : Math.max(1, Integer.parseInt(p.get("numPerPage")));
        int pageNum = param(p, "pageNum") == null ? 1 : Math.max(1, Integer.parseInt(p.get("pageNum")));
        int from = Math.min(rows.size(), (pageNum - 1) * num), to = Math.min(rows.size(), pageNum * num);
        return map("pageNum", pageNum, "numPerPage", num, "totalCount", rows.size(), "totalPage", (rows.size() + num - 1) / num,
                "data", new JSONArray(new ArrayList<>(rows.subList(from, to))));
    }

    // ------------------------------------------------------------------ sign, wap page, OCR

    /** 按 SignUtils 验签；客户端把空值记为不参与签名却发出文本 "null"，故再试一次去掉 "null" 的 */
    private static boolean signed(Map<String, String> p) {
        String sign = p.get("sign");
        return sign != null && (sign.equalsIgnoreCase(sign(p, false)) || sign.equalsIgnoreCase(sign(p, true)));
    }

    private static String sign(Map<String, String> p, boolean dropNull) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().endsWith(".filename") || e.getValue().isEmpty()
                    || dropNull && e.getValue().equals("null"))
                continue;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5(sb.append("salt=").append(SALT).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 商城首页：分类、商品和订单/积分记录入口，链接均为 appControl:// */
    private synchronized String wap(String token) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>积分商城</title></head><body>");
        JSONObject user = users.get(tokens.get(String.valueOf(token)));
        html.append("<p>").append(user == null ? "登录后查看积分" : "我的积分：" + user.getLongValue("grade")).append("</p><h3>分类</h3><ul>");
        for (int i = 0; i < categories.size(); i++) {
            JSONObject c = categories.getJSONObject(i);
            html.append("<li><a href=\"appControl://jumpToGoodsList?title=")
                    .append(URLEncoder.encode(c.getString("name"), StandardCharsets.UTF_8))
                    .append("&amp;listType=1&amp;listId=").append(c.getLong("id")).append("\">").append(c.getString("name")).append("</a></li>");
        }
        html.append("</ul><h3>商品</h3><ul>");
        for (JSONObject g : goods.values())
            html.append("<li><a href=\"appControl://jumpToGoodDetails?id=").append(g.getLong("id")).append("\"><img src=\"")
                    .append(g.getString("cover")).append("\" width=\"48\" height=\"48\">").append(g.getString("name")).append("</a></li>");
        return html.append("</ul><p><a href=\"appControl://jumpToOrders\">我的订单</a> ")
                .append("<a href=\"appControl://jumpToCreditRecords\">积分记录</a></p></body></html>").toString();
    }

    /** 百度 OCR 的替身：图片交给 tesseract，每行一个 word */
    private static JSONObject ocr(byte[] image) throws IOException, InterruptedException {
        if (image == null)
            return map("errNum", "-1", "errMsg", "image is empty");
        Path tmp = Files.createTempFile("ocr", ".jpg");
        try {
            Files.write(tmp, image);
            Process tesseract = new ProcessBuilder("tesseract", tmp.toString(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0)
                return map("errNum", "-1", "errMsg", "recognize error");
            JSONArray words = new JSONArray();
            for (String line : text.split("\n"))
                if (!line.isBlank())
                    words.add(map("word", line.trim()));
            return map("errNum", "0", "errMsg", "success", "retData", words);
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    // ------------------------------------------------------------------ small helpers

    /** 表单值；缺省、空串和文本 "null" 都算没有 */
    private static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.isEmpty() || value.equals("null") ? null : value;
    }

    private static long longParam(Map<String, String> p, String key) {
        return Long.parseLong(String.valueOf(param(p, key)));
    }

    private static JSONObject orEmpty(JSONObject obj) {
        return obj == null ? new JSONObject() : obj;
    }

    private static JSONArray list(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items)
            array.add(item);
        return array;
    }

    private static JSONObject map(Object... pairs) {
        JSONObject obj = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2)
            obj.put((String) pairs[i], pairs[i + 1]);
        return obj;
    }
}
