/*
 * Stand-in for the app's backend (the outside server behind the API hosts the app names), for runs
 * and tests on this machine. It is not part of the app.
 *
 * A JDK HttpServer on 127.0.0.1 (an ephemeral port) answers every endpoint the app calls, with
 * replies computed from the requests and its in-memory state (accounts, devices, captchas, orders,
 * sessions, logs). Replies use the app's envelope {status, message, content}; status 0 is success.
 * start() sets the system property nsla.api.base to this server's base URL, which is what the
 * app's Retrofit clients use in place of their named hosts when it is set.
 *
 * Rules (and the error codes they give): a captcha is issued per phone and is good for one use
 * within five minutes (801 when missing or wrong); an unknown user is 800, a disabled one 808, a
 * request whose token is not a signed-in device of that user -700; at most four devices per
 * account (805 on a fifth login, answered with the device list); a trial is granted once (802
 * after); more than five unpaid orders refuse a new one (1005). Orders stay unpaid until a test's
 * own call to markPaid(...) pays them; paying extends the account's expiry by the package days.
 * Service packages come from the data file stubs/data/packages.json (property
 * nsla.backend.packages overrides the path).
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.vpn.VpnServerStandIn;

public final class BackendStandIn {

    /** The system property the app's API clients read for their base URL. */
    public static final String BASE_PROPERTY = "nsla.api.base";
    /** The header the app is told to send its token in (User.tokenName). */
    public static final String TOKEN_HEADER = "X-Token";
    public static final int MAX_DEVICES = 4;
    public static final int MAX_UNPAID = 5;
    static final long DAY = 24L * 60 * 60 * 1000;
    static final long CAPTCHA_LIFETIME = 5L * 60 * 1000;

    private static BackendStandIn shared;

    /** Starts the shared server once and points the app at it; later calls return the same one. */
    public static synchronized BackendStandIn start() throws IOException {
        if (shared == null) {
            BackendStandIn server = new BackendStandIn();
            server.listen();
            shared = server;
        }
        System.setProperty(BASE_PROPERTY, shared.getBaseUrl());
        return shared;
    }

    /** Runs the server on its own until the process ends; prints the base URL. */
    public static void main(String[] args) throws Exception {
        System.out.println(start().getBaseUrl());
        Thread.currentThread().join();
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger sequence = new AtomicInteger(1000);
    private HttpServer server;

    private final Map<String, Captcha> captchas = new HashMap<>();
    private final Map<String, Account> accountsByPhone = new LinkedHashMap<>();
    private final Map<String, Account> accountsByCode = new HashMap<>();
    private final Map<String, String> pendingReplace = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, ObjectNode> sessions = new LinkedHashMap<>();
    private final List<ObjectNode> vpnLogs = new ArrayList<>();
    private final List<ObjectNode> routeFilters = new ArrayList<>();
    private final Map<String, String> certificates = new HashMap<>();
    private List<JsonNode> packages;
    private String vpnHost;
    private int vpnPort;
    private Update update;

    private void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    // ---------------------------------------------------------------- hooks for tests and runs

    /** The code last issued to phone, or null when none is outstanding. */
    public synchronized String lastCaptcha(String phone) {
        Captcha captcha = captchas.get(phone);
        return captcha == null ? null : captcha.code;
    }

    /** Pays an unpaid order as the payment provider would; false when there is no such order. */
    public synchronized boolean markPaid(String tradeOrder) {
        Order order = orders.get(tradeOrder);
        if (order == null || order.state != 1) {
            return false;
        }
        Account account = accountsByCode.get(order.userCode);
        long now = System.currentTimeMillis();
        order.state = 2;
        order.paymentTime = now;
        order.useStatus = 1;
        if (account != null) {
            account.expiration = Math.max(now, account.expiration == null ? 0L : account.expiration)
                    + order.days * (long) order.num * DAY;
            order.expirationTime = account.expiration;
        }
        return true;
    }

    /** The node serverInfo names; by default the VPN stand-in's address and port. */
    public synchronized void setVpnServer(String host, int port) {
        vpnHost = host;
        vpnPort = port;
    }

    public synchronized void setUserDisabled(String phone, boolean disabled) {
        Account account = accountsByPhone.get(phone);
        if (account != null) {
            account.disabled = disabled;
        }
    }

    /** Publishes a new app version; the APK is served at download/app.apk. */
    public synchronized void publishUpdate(long versionCode, String versionName, long minVersion, byte[] apk, String log) {
        Update u = new Update();
        u.versionCode = versionCode;
        u.versionName = versionName;
        u.minVersion = minVersion;
        u.apk = apk.clone();
        u.log = log;
        update = u;
    }

    /** The VPN log batches received, oldest first. */
    public synchronized List<JsonNode> getVpnLogs() {
        return new ArrayList<>(vpnLogs);
    }

    /** The session reports received (begin, and end once reported), by sessionId. */
    public synchronized Map<String, JsonNode> getSessions() {
        return new LinkedHashMap<>(sessions);
    }

    // ---------------------------------------------------------------- dispatch

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if (path.equals("download/app.apk")) {
                byte[] apk;
                synchronized (this) {
                    apk = update == null ? null : update.apk;
                }
                send(exchange, apk == null ? 404 : 200, "application/vnd.android.package-archive",
                        apk == null ? new byte[0] : apk);
                return;
            }
            JsonNode body = readBody(exchange.getRequestBody());
            String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
            String remote = exchange.getRemoteAddress().getAddress().getHostAddress();
            Reply reply;
            synchronized (this) {
                reply = route(path, body, token, remote);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            ObjectNode envelope = mapper.createObjectNode();
            envelope.put("status", reply.status);
            envelope.put("message", reply.message);
            envelope.set("content", reply.content);
            send(exchange, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(envelope));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Reply route(String path, JsonNode body, String token, String remote) {
        switch (path) {
            case "xcvpn-auth/sms/captcha": return captcha(body);
            case "xcvpn-auth/login": return login(body);
            case "xcvpn-api/xcuser/v2/userDetail": return userDetail(body, token);
            case "xcvpn-api/xcuser/terminalList": return terminalList(body, token);
            case "xcvpn-api/xcuser/v2/terminalLogout": return signedIn(body, token, this::terminalLogoutMany);
            case "xcvpn-api/xcuser/terminalLogout": return signedIn(body, token, this::terminalLogout);
            case "xcvpn-api/xcuser/v1/replacelogin": return replaceLogin(body);
            case "xcvpn-api/xcuser/v2/logoff": return signedIn(body, token, this::logoff);
            case "xcvpn-api/xcuser/v1/replaceMobileFirst": return signedIn(body, token, this::replaceMobileFirst);
            case "xcvpn-api/xcuser/v1/replaceMobileEnd": return signedIn(body, token, this::replaceMobileEnd);
            case "xcvpn-api/xcuser/v4/experience": return signedIn(body, token, this::experience);
            case "xcvpn-api/vpn/v2/serverInfo": return signedIn(body, token, this::serverInfo);
            case "xcvpn-api/vpn/v2/certificate": return signedIn(body, token, this::certificate);
            case "xcvpn-broker/xcvpn/clientIp": return clientIp(body, remote);
            case "xcvpn-api/vpn/getRoutebyAppName": return routeFilters();
            case "xcvpn-api/vpn/v4/sessionBegin": return signedIn(body, token, this::sessionBegin);
            case "xcvpn-api/vpn/v4/sessionEnd": return signedIn(body, token, this::sessionEnd);
            case "xcvpn-api/vpn/speedReport": return signedIn(body, token, this::speedReport);
            case "xcvpn-api/servicePackage/list": return servicePackages(body);
            case "xcvpn-api/vpn/tips": return signedIn(body, token, this::tips);
            case "xcvpn-api/vpn/vpnLog": return signedIn(body, token, this::vpnLog);
            case "xcvpn-api/order/v2/create": return signedIn(body, token, this::createOrder);
            case "xcvpn-api/order/v2/list": return signedIn(body, token, this::listOrders);
            case "xcvpn-api/order/v2/nullify": return signedIn(body, token, this::nullifyOrder);
            case "xcvpn-api/order/v2/checkUnPay": return signedIn(body, token, this::checkUnpaid);
            case "xcvpn-api/pay/checkOrder": return signedIn(body, token, this::checkOrder);
            case "xcvpn-api/update/v1/load": return loadUpdate();
            default: return null;
        }
    }

    // ---------------------------------------------------------------- sign-in

    private Reply captcha(JsonNode body) {
        String phone = text(body, "phoneNumber");
        if (!phone.matches("1\\d{10}")) {
            return Reply.error(1, "手机号格式不正确");
        }
        Captcha captcha = new Captcha();
        captcha.code = String.format(Locale.ROOT, "%04d", random.nextInt(10_000));
        captcha.issuedAt = System.currentTimeMillis();
        captchas.put(phone, captcha);
        return Reply.ok(null);
    }

    /** Uses up the captcha for phone when code matches it and it has not expired. */
    private boolean consumeCaptcha(String phone, String code) {
        Captcha captcha = captchas.get(phone);
        if (captcha == null || code.isEmpty() || !captcha.code.equals(code)
                || System.currentTimeMillis() - captcha.issuedAt > CAPTCHA_LIFETIME) {
            return false;
        }
        captchas.remove(phone);
        return true;
    }

    private Reply login(JsonNode body) {
        String phone = text(body, "phoneNumber");
        if (!consumeCaptcha(phone, text(body, "code"))) {
            return Reply.error(801, "账号或验证码错误");
        }
        Account account = accountsByPhone.get(phone);
        if (account == null) {
            account = new Account();
            account.code = "U" + sequence.incrementAndGet();
            account.phone = phone;
            accountsByPhone.put(phone, account);
            accountsByCode.put(account.code, account);
        }
        if (account.disabled) {
            return Reply.error(808, "当前用户已被停用");
        }
        String deviceCode = text(body, "deviceCode");
        if (!account.devices.containsKey(deviceCode) && account.devices.size() >= MAX_DEVICES) {
            pendingReplace.put(phone, deviceCode);
            return new Reply(805, "账号登录数已满", userNode(account, null, deviceCode));
        }
        Device device = signIn(account, body, deviceCode);
        return Reply.ok(userNode(account, device, deviceCode));
    }

    private Device signIn(Account account, JsonNode body, String deviceCode) {
        Device device = new Device();
        device.code = deviceCode;
        device.name = text(body, "deviceName");
        device.model = text(body, "deviceModel");
        device.os = text(body, "systemVersion");
        device.loginTime = System.currentTimeMillis();
        device.token = UUID.randomUUID().toString();
        account.devices.put(deviceCode, device);
        return device;
    }

    private Reply replaceLogin(JsonNode body) {
        String phone = text(body, "phoneNumber");
        String deviceCode = text(body, "deviceCode");
        Account account = accountsByPhone.get(phone);
        if (account == null) {
            return Reply.error(800, "当前用户不存在");
        }
        if (!deviceCode.equals(pendingReplace.get(phone))) {
            return Reply.error(801, "账号或验证码错误");
        }
        for (JsonNode old : body.path("oldDeviceCodes")) {
            account.devices.remove(old.asText());
        }
        if (account.devices.size() >= MAX_DEVICES) {
            return new Reply(805, "账号登录数已满", userNode(account, null, deviceCode));
        }
        pendingReplace.remove(phone);
        Device device = signIn(account, body, deviceCode);
        return Reply.ok(userNode(account, device, deviceCode));
    }

    // ---------------------------------------------------------------- account

    /** The account a user-scoped call acts for, or the error reply that refuses it. */
    private Object authorize(JsonNode body, String token) {
        Account account = accountsByCode.get(text(body, "userCode"));
        if (account == null) {
            return Reply.error(800, "当前用户不存在");
        }
        if (account.disabled) {
            return Reply.error(808, "当前用户已被停用");
        }
        if (deviceOf(account, token) == null) {
            return Reply.error(-700, "帐号登录过期或已在其他设备登录");
        }
        return account;
    }

    /** A call made by a signed-in device: it runs with the account that authorize found. */
    private interface SignedInCall {
        Reply handle(JsonNode body, String token, Account account);
    }

    private Reply signedIn(JsonNode body, String token, SignedInCall call) {
        Object auth = authorize(body, token);
        return auth instanceof Reply ? (Reply) auth : call.handle(body, token, (Account) auth);
    }

    private static Device deviceOf(Account account, String token) {
        if (token == null) {
            return null;
        }
        for (Device device : account.devices.values()) {
            if (token.equals(device.token)) {
                return device;
            }
        }
        return null;
    }

    private Reply userDetail(JsonNode body, String token) {
        Object auth = authorize(body, token);
        if (auth instanceof Reply) {
            return (Reply) auth;
        }
        Account account = (Account) auth;
        Device device = deviceOf(account, token);
        return Reply.ok(userNode(account, device, device.code));
    }

    private Reply terminalList(JsonNode body, String token) {
        String deviceCode = text(body, "deviceCode");
        Account account;
        if (body.hasNonNull("userCode")) {
            Object auth = authorize(body, token);
            if (auth instanceof Reply) {
                return (Reply) auth;
            }
            account = (Account) auth;
        } else {
            account = null;
            for (Account candidate : accountsByPhone.values()) {
                if (candidate.devices.containsKey(deviceCode)) {
                    account = candidate;
                }
            }
            if (account == null) {
                return Reply.error(800, "当前用户不存在");
            }
        }
        return Reply.ok(devicesNode(account, deviceCode));
    }

    private Reply terminalLogoutMany(JsonNode body, String token, Account account) {
        for (JsonNode code : body.path("deviceCodes")) {
            account.devices.remove(code.asText());
        }
        return Reply.ok(null);
    }

    private Reply terminalLogout(JsonNode body, String token, Account account) {
        account.devices.remove(text(body, "deviceCode"));
        return Reply.ok(null);
    }

    private Reply logoff(JsonNode body, String token, Account account) {
        accountsByPhone.remove(account.phone);
        accountsByCode.remove(account.code);
        ObjectNode content = mapper.createObjectNode();
        content.put("userCode", account.code);
        return Reply.ok(content);
    }

    /** Step one of a phone change: the code sent to the account's current phone. */
    private Reply replaceMobileFirst(JsonNode body, String token, Account account) {
        String phone = text(body, "phoneNumber");
        if (!phone.equals(account.phone)) {
            return Reply.error(1, "手机号与当前账号不符");
        }
        if (!consumeCaptcha(phone, text(body, "verificationCode"))) {
            return Reply.error(801, "账号或验证码错误");
        }
        account.rebindVerified = true;
        ObjectNode content = mapper.createObjectNode();
        content.put("phoneNumber", phone);
        return Reply.ok(content);
    }

    /** Step two: the code sent to the new phone, after step one passed. */
    private Reply replaceMobileEnd(JsonNode body, String token, Account account) {
        String phone = text(body, "phoneNumber");
        if (!account.rebindVerified) {
            return Reply.error(1, "请先验证原手机号");
        }
        Account holder = accountsByPhone.get(phone);
        if (holder != null && holder != account) {
            return Reply.error(1, "该手机号已绑定其他账号");
        }
        if (!consumeCaptcha(phone, text(body, "verificationCode"))) {
            return Reply.error(801, "账号或验证码错误");
        }
        accountsByPhone.remove(account.phone);
        account.phone = phone;
        account.rebindVerified = false;
        accountsByPhone.put(phone, account);
        ObjectNode content = mapper.createObjectNode();
        content.put("phoneNumber", phone);
        return Reply.ok(content);
    }

    private Reply experience(JsonNode body, String token, Account account) {
        JsonNode pkg = findPackage(text(body, "packageCode"));
        if (account.trialed != 0 || pkg == null || pkg.path("packageType").asInt() != 1) {
            return Reply.error(802, "不符合体验条件或已领取");
        }
        long now = System.currentTimeMillis();
        account.expiration = Math.max(now, account.expiration == null ? 0L : account.expiration)
                + pkg.path("num").asLong() * DAY;
        account.trialed = 1;
        Device device = deviceOf(account, token);
        return Reply.ok(userNode(account, device, device.code));
    }

    // ---------------------------------------------------------------- VPN

    private Reply serverInfo(JsonNode body, String token, Account account) {
        if (account.expiration == null || account.expiration <= System.currentTimeMillis()) {
            return Reply.error(1, "加速包已到期");
        }
        String host = vpnHost != null ? vpnHost : VpnServerStandIn.HOST;
        int port = vpnHost != null ? vpnPort : VpnServerStandIn.getPort();
        ObjectNode server = mapper.createObjectNode();
        server.put("serverIp", host);
        server.put("intranetIp", host);
        server.put("outIp", host);
        server.put("operator", VpnServerStandIn.NODE_NAME);
        server.put("serverPort", String.valueOf(port));
        server.put("serverDns", "114.114.114.114");
        server.put("addressHead", 1);
        server.put("ps", VpnServerStandIn.NODE_NAME);
        ObjectNode content = mapper.createObjectNode();
        content.putArray("serverIps").add(server);
        return Reply.ok(content);
    }

    private Reply certificate(JsonNode body, String token, Account account) {
        String certificate = UUID.randomUUID().toString().replace("-", "");
        certificates.put(certificate, account.code);
        ObjectNode content = mapper.createObjectNode();
        content.put("certificate", certificate);
        return Reply.ok(content);
    }

    private Reply clientIp(JsonNode body, String remote) {
        if (!certificates.containsKey(text(body, "certificate"))) {
            return Reply.error(1, "证书无效");
        }
        ObjectNode content = mapper.createObjectNode();
        content.put("clientIp", remote);
        return Reply.ok(content);
    }

    private Reply routeFilters() {
        ArrayNode list = mapper.createArrayNode();
        list.addAll(routeFilters);
        return Reply.ok(list);
    }

    private Reply sessionBegin(JsonNode body, String token, Account account) {
        ObjectNode record = ((ObjectNode) body).deepCopy();
        record.put("receivedAt", System.currentTimeMillis());
        sessions.put(text(body, "sessionId"), record);
        return Reply.ok(null);
    }

    private Reply sessionEnd(JsonNode body, String token, Account account) {
        ObjectNode record = sessions.get(text(body, "sessionId"));
        if (record == null) {
            return Reply.error(1, "会话不存在");
        }
        record.put("endedAt", System.currentTimeMillis());
        return Reply.ok(null);
    }

    /** The node and link figures of this device's latest reported session; null before any. */
    private Reply speedReport(JsonNode body, String token, Account account) {
        String deviceCode = text(body, "deviceCode");
        ObjectNode latest = null;
        for (ObjectNode record : sessions.values()) {
            if (deviceCode.equals(record.path("deviceCode").asText())) {
                latest = record;
            }
        }
        if (latest == null) {
            return Reply.ok(null);
        }
        ObjectNode metric = mapper.createObjectNode();
        metric.put("nodeIp", latest.path("vpnIp").asText(""));
        metric.put("noteName", latest.path("vpnOperator").asText(""));
        metric.put("effect", latest.path("upScore").asText(""));
        metric.put("delay", latest.path("linkTimeSuccess").asLong());
        return Reply.ok(metric);
    }

    private Reply tips(JsonNode body, String token, Account account) {
        ArrayNode tips = mapper.createArrayNode();
        long now = System.currentTimeMillis();
        if (account.expiration == null || account.expiration <= now) {
            tips.add("加速包已到期，请购买加速包");
        } else {
            long days = (account.expiration - now + DAY - 1) / DAY;
            tips.add("加速包剩余" + days + "天，到期时间 "
                    + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(account.expiration)));
        }
        int unpaid = unpaidOrders(account.code).size();
        if (unpaid > 0) {
            tips.add("您有" + unpaid + "个未支付订单");
        }
        if (account.trialed == 0) {
            tips.add("新用户可免费领取体验包");
        }
        return Reply.ok(tips);
    }

    private Reply vpnLog(JsonNode body, String token, Account account) {
        vpnLogs.add(((ObjectNode) body).deepCopy());
        return Reply.ok(null);
    }

    // ---------------------------------------------------------------- packages and orders

    private List<JsonNode> packages() {
        if (packages == null) {
            String path = System.getProperty("nsla.backend.packages", "stubs/data/packages.json");
            try {
                List<JsonNode> list = new ArrayList<>();
                mapper.readTree(new File(path)).forEach(list::add);
                packages = list;
            } catch (IOException e) {
                throw new IllegalStateException("service packages not readable: " + path, e);
            }
        }
        return packages;
    }

    private JsonNode findPackage(String code) {
        for (JsonNode pkg : packages()) {
            if (pkg.path("code").asText().equals(code)) {
                return pkg;
            }
        }
        return null;
    }

    private Reply servicePackages(JsonNode body) {
        return Reply.ok(page(packages(), intOf(body, "page", 1), intOf(body, "size", 10)));
    }

    private Reply createOrder(JsonNode body, String token, Account account) {
        JsonNode pkg = findPackage(text(body, "packageCode"));
        int num = intOf(body, "num", 1);
        if (pkg == null || pkg.path("packageType").asInt() == 1 || num < 1) {
            return Reply.error(1, "套餐不存在");
        }
        if (unpaidOrders(account.code).size() >= MAX_UNPAID) {
            return Reply.error(1005, "未支付订单过多，请先处理未支付订单");
        }
        Order order = new Order();
        order.tradeOrder = "T" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + sequence.incrementAndGet();
        order.userCode = account.code;
        order.packageName = pkg.path("packageName").asText();
        order.days = pkg.path("num").asInt();
        order.num = num;
        order.cost = pkg.path("paymentPrice").asDouble() * num;
        order.createTime = System.currentTimeMillis();
        orders.put(order.tradeOrder, order);
        return Reply.ok(orderNode(order));
    }

    private List<Order> unpaidOrders(String userCode) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.userCode.equals(userCode) && order.state == 1) {
                list.add(order);
            }
        }
        return list;
    }

    private Reply listOrders(JsonNode body, String token, Account account) {
        String userCode = account.code;
        List<JsonNode> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.userCode.equals(userCode)) {
                list.add(orderNode(order));
            }
        }
        Collections.reverse(list);
        return Reply.ok(page(list, intOf(body, "page", 1), intOf(body, "size", 10)));
    }

    private Reply nullifyOrder(JsonNode body, String token, Account account) {
        Order order = orders.get(text(body, "tradeOrder"));
        if (order == null || !order.userCode.equals(account.code)) {
            return Reply.error(1, "订单不存在");
        }
        if (order.state != 1) {
            return Reply.error(1, "订单当前状态不可取消");
        }
        order.state = 3;
        return Reply.ok(null);
    }

    private Reply checkUnpaid(JsonNode body, String token, Account account) {
        List<Order> unpaid = unpaidOrders(account.code);
        ObjectNode content = mapper.createObjectNode();
        content.put("count", unpaid.size());
        ArrayNode codes = content.putArray("tradeOrders");
        for (Order order : unpaid) {
            codes.add(order.tradeOrder);
        }
        return Reply.ok(content);
    }

    private Reply checkOrder(JsonNode body, String token, Account account) {
        Order order = orders.get(text(body, "tradeOrder"));
        if (order == null || !order.userCode.equals(account.code)) {
            return Reply.error(1, "订单不存在");
        }
        ObjectNode content = mapper.createObjectNode();
        content.put("tradeOrder", order.tradeOrder);
        content.put("status", order.state == 2 ? "SUCCEEDED" : order.state == 1 ? "PENDING" : "FAILED");
        return Reply.ok(content);
    }

    // ---------------------------------------------------------------- update

    private Reply loadUpdate() {
        ObjectNode content = mapper.createObjectNode();
        if (update == null) {
            content.put("latestVersion", 0L);
            content.put("minVersion", 0L);
            return Reply.ok(content);
        }
        content.put("md5", headHex(update.apk));
        content.put("downUrl", getBaseUrl() + "download/app.apk");
        content.put("updateLog", update.log);
        content.put("displayVersion", update.versionName);
        content.put("minVersion", update.minVersion);
        content.put("latestVersion", update.versionCode);
        content.put("fileSize", (long) update.apk.length);
        return Reply.ok(content);
    }

    /** MD5 of the file, in hex: the digest the app checks a download against. */
    static String headHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }

    // ---------------------------------------------------------------- JSON shapes

    private ObjectNode userNode(Account account, Device device, String deviceCode) {
        ObjectNode user = mapper.createObjectNode();
        user.put("userCode", account.code);
        user.put("adsl", account.phone);
        user.put("tokenName", device == null ? "" : TOKEN_HEADER);
        user.put("tokenValue", device == null ? "" : device.token);
        user.put("tyState", account.trialed);
        if (account.expiration == null) {
            user.putNull("expirationTime");
        } else {
            user.put("expirationTime", account.expiration);
        }
        user.set("terminalVos", devicesNode(account, deviceCode));
        return user;
    }

    private ArrayNode devicesNode(Account account, String deviceCode) {
        ArrayNode list = mapper.createArrayNode();
        for (Device device : account.devices.values()) {
            ObjectNode node = list.addObject();
            node.put("deviceName", device.name);
            node.put("deviceCode", device.code);
            node.put("deviceModel", device.model);
            node.put("loginTime", device.loginTime);
            node.put("systemVersion", device.os);
            node.put("local", device.code.equals(deviceCode));
            node.put("mobile", account.phone);
        }
        return list;
    }

    private ObjectNode orderNode(Order order) {
        ObjectNode node = mapper.createObjectNode();
        node.put("tradeOrder", order.tradeOrder);
        node.put("packageName", order.packageName);
        node.put("cost", order.cost);
        node.put("orderState", order.state);
        node.put("useStatus", order.useStatus);
        node.put("createTime", order.createTime);
        if (order.paymentTime != null) {
            node.put("paymentTime", order.paymentTime);
        }
        if (order.expirationTime != null) {
            node.put("expirationTime", order.expirationTime);
        }
        return node;
    }

    /** pageNum is 1-based; a page past the end has an empty list. */
    private ObjectNode page(List<JsonNode> all, int pageNum, int size) {
        int pageSize = Math.max(size, 1);
        int pageIndex = Math.max(pageNum, 1);
        ObjectNode page = mapper.createObjectNode();
        page.put("total", (long) all.size());
        page.put("pageNum", pageIndex);
        page.put("totalPage", (all.size() + pageSize - 1) / pageSize);
        page.put("pageSize", pageSize);
        ArrayNode list = page.putArray("list");
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) {
            list.add(all.get(i));
        }
        return page;
    }

    // ---------------------------------------------------------------- plumbing

    private JsonNode readBody(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        if (bytes.length == 0) {
            return mapper.createObjectNode();
        }
        JsonNode node = mapper.readTree(bytes);
        return node instanceof ObjectNode ? node : mapper.createObjectNode();
    }

    private static String text(JsonNode body, String key) {
        JsonNode value = body.get(key);
        return value == null || value.isNull() ? "" : value.asText();
    }

    private static int intOf(JsonNode body, String key, int fallback) {
        String value = text(body, key);
        try {
            return value.isEmpty() ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Reply {
        final int status;
        final String message;
        final JsonNode content;

        Reply(int status, String message, JsonNode content) {
            this.status = status;
            this.message = message;
            this.content = content == null ? JsonNodeFactory.instance.nullNode() : content;
        }

        static Reply ok(JsonNode content) {
            return new Reply(0, "", content);
        }

        static Reply error(int status, String message) {
            return new Reply(status, message, null);
        }
    }

    private static final class Captcha {
        String code;
        long issuedAt;
    }

    private static final class Account {
        String code;
        String phone;
        Long expiration;
        int trialed;
        boolean disabled;
        boolean rebindVerified;
        final Map<String, Device> devices = new LinkedHashMap<>();
    }

    private static final class Device {
        String code;
        String name;
        String model;
        String os;
        long loginTime;
        String token;
    }

    private static final class Order {
        String tradeOrder;
        String userCode;
        String packageName;
        int days;
        int num;
        double cost;
        int state = 1;
        int useStatus = 0;
        long createTime;
        Long paymentTime;
        Long expirationTime;
    }

    private static final class Update {
        long versionCode;
        String versionName;
        long minVersion;
        byte[] apk;
        String log;
    }
}
