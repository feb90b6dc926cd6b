/*
 * BackendStub: a stand-in for the maker's servers, for tests and local runs only. On 127.0.0.1 it plays
 *   - the SOAP 1.1 web service (port 180, /CustomerMgr.asmx and /SleepDataMgr.asmx): each answer is
 *     <XResponse><XResult>JSON</XResult></XResponse>, the JSON as the app's callers parse it;
 *   - the SMS gateway service.winic.org (port 80, /sys_port/gateway/): keeps and prints each message;
 *   - the upload socket (port 8888): DataUtil's packets, checksums checked, command 3's blocks written
 *     into a file whose MD5 is checked at command 4;
 *   - FTP (port 21, Apache FtpServer): user FTP_USER / FTP_PASSWORD, write access, passive mode;
 *   - WeChat's sign-in server api.weixin.qq.com (HTTPS, port 443, GET /sns/oauth2/access_token): answers
 *     {"access_token", "openid"}, the openid worked out from the code (one code, one openid). Its certificate is
 *     self-signed for api.weixin.qq.com, in stubs/weixin.p12 (password "backend"), made once with
 *       keytool -genkeypair -alias api.weixin.qq.com -keyalg RSA -keysize 2048 -validity 36500 -dname CN=api.weixin.qq.com
 *         -ext SAN=dns:api.weixin.qq.com -storetype PKCS12 -keystore stubs/weixin.p12 -storepass backend -keypass backend
 *     The app's JVM trusts it through -Djavax.net.ssl.trustStore (pom.xml); stubs/hosts points the name here.
 * Customers live in memory. Sleep nights come from a JSON file:
 *   { "<customer name or CustomerID>": [ { "Date": "2024-05-06", "ClinicOrderID": "CO1",
 *       "Stages": [ {"Level": 1, "Duration": 600}, ... ] }, ... ], ... }
 *   Level 1 awake, 2 light, 3 deep, 4 REM; Duration in seconds; Date is the date the app asks with.
 * Alone: java -cp ... BackendStub [nights.json|-] [ftp-folder]   (ports below 1024 need root).
 */
package com.belnevia.jass.myapp_belnevia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStub {
    /** A text message the app asked the SMS gateway to send. */
    public record Sms(String to, String content) {}

    /**
     * A packet read on the upload socket: command (1-4; -1 broken), DataUtil's record id, whether the checksum
     * matched, for command 4 whether the file's MD5 matched (else null), the file written (commands 2-4), a summary.
     */
    public record UploadPacket(int command, int id, boolean checksumOk, Boolean md5Ok, File file, String detail) {}

    private record Night(String owner, LocalDate date, String clinicOrderId, List<int[]> stages) {
        int time(int level) { // 0: all
            return stages.stream().filter(s -> level == 0 || s[0] == level).mapToInt(s -> s[1]).sum();
        }
    }

    private static final String HOST = "127.0.0.1";
    private static final File WEIXIN_KEYSTORE = new File("stubs/weixin.p12");
    private static final char[] WEIXIN_KEYSTORE_PASSWORD = "backend".toCharArray();
    private final List<Night> nights = new ArrayList<>();
    private final Map<String, Map<String, Object>> customers = new LinkedHashMap<>(); // CustomerID -> login fields
    private final Map<String, String> passwords = new HashMap<>(); // CustomerID -> password
    private final List<Sms> sms = new CopyOnWriteArrayList<>();
    private final List<UploadPacket> packets = new CopyOnWriteArrayList<>();
    private final Map<Integer, File> uploads = new HashMap<>();
    private final Map<Integer, String> uploadUsers = new HashMap<>();
    private final File ftpHome;
    private File uploadDir;
    private long nextId = 1000000001L;
    private HttpServer soapServer, smsServer;
    private HttpsServer weixinServer;
    private FtpServer ftpServer;
    private ServerSocket uploadServer;

    public BackendStub(File nightsJson, File ftpHome) {
        this.ftpHome = ftpHome;
        if (nightsJson == null) {
            return;
        }
        try {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) new JsonReader(Files.readString(nightsJson.toPath())).value()).entrySet()) {
                for (Object o : (List<?>) e.getValue()) {
                    Map<?, ?> n = (Map<?, ?>) o;
                    List<int[]> stages = new ArrayList<>();
                    for (Object s : (List<?>) n.get("Stages")) {
                        Map<?, ?> st = (Map<?, ?>) s;
                        stages.add(new int[] {((Number) st.get("Level")).intValue(), ((Number) st.get("Duration")).intValue()});
                    }
                    Object order = n.get("ClinicOrderID");
                    nights.add(new Night((String) e.getKey(), LocalDate.parse((String) n.get("Date")),
                            order instanceof Number x ? String.valueOf(x.longValue()) : String.valueOf(order), stages));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() throws IOException {
        InetAddress lo = InetAddress.getByName(HOST);
        soapServer = HttpServer.create(new InetSocketAddress(lo, 180), 0);
        soapServer.createContext("/CustomerMgr.asmx", this::soap);
        soapServer.createContext("/SleepDataMgr.asmx", this::soap);
        soapServer.start();
        smsServer = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        smsServer.createContext("/sys_port/gateway/", this::sms);
        smsServer.start();
        weixinServer = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        weixinServer.setHttpsConfigurator(new HttpsConfigurator(weixinTls()));
        weixinServer.createContext("/sns/oauth2/access_token", this::weixin);
        weixinServer.start();

        uploadDir = Files.createTempDirectory("backend-upload").toFile();
        uploadServer = new ServerSocket(8888, 50, lo);
        daemon(() -> {
            while (!uploadServer.isClosed()) {
                try {
                    Socket s = uploadServer.accept();
                    daemon(() -> upload(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });

        File home = ftpHome != null ? ftpHome : Files.createTempDirectory("backend-ftp").toFile();
        home.mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        listener.setPort(21);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(HOST);
        data.setPassiveExternalAddress(HOST);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("FTP_USER");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        try {
            factory.getUserManager().save(user);
            ftpServer = factory.createServer();
            ftpServer.start();
        } catch (Exception e) {
            throw new IOException("FTP server: " + e, e);
        }
        System.out.println("[backend] on " + HOST + ": SOAP 180, SMS 80, WeChat sign-in 443, upload 8888 (files in " + uploadDir
                + "), FTP 21 (home " + home + "); " + nights.size() + " nights");
    }

    public void stop() {
        if (soapServer != null) {
            soapServer.stop(0);
            smsServer.stop(0);
            weixinServer.stop(0);
        }
        if (ftpServer != null) {
            ftpServer.stop();
        }
        try {
            if (uploadServer != null) {
                uploadServer.close();
            }
        } catch (IOException e) {
            // ignored: the stand-in is stopping anyway
        }
    }

    /** Every SMS the app sent, oldest first. */
    public List<Sms> smsMessages() {
        return List.copyOf(sms);
    }

    /** Every packet read on the upload socket, oldest first. */
    public List<UploadPacket> uploadPackets() {
        return List.copyOf(packets);
    }

    public static void main(String[] args) throws Exception {
        File nights = args.length > 0 && !args[0].equals("-") ? new File(args[0]) : null;
        BackendStub stub = new BackendStub(nights, args.length > 1 ? new File(args[1]) : null);
        stub.start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        Thread.currentThread().join();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend-upload");
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- SOAP

    private static final String NAME = "<(?:[\\w.-]+:)?([\\w.-]+)";
    private static final Pattern BODY = Pattern.compile("<(?:[\\w.-]+:)?Body\\b[^>]*>\\s*" + NAME + "[^>]*>(.*)</(?:[\\w.-]+:)?Body>",
            Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile(NAME + "[^>]*?(?:/>|>([^<]*)</(?:[\\w.-]+:)?\\1>)");

    private void soap(HttpExchange ex) throws IOException {
        Matcher body = BODY.matcher(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        boolean found = body.find();
        String name = found ? body.group(1) : "(no method in soap:Body)";
        Map<String, String> p = new LinkedHashMap<>();
        for (Matcher m = PARAM.matcher(found ? body.group(2) : ""); m.find(); ) {
            p.put(m.group(1), m.group(2) == null ? "" : unescapeXml(m.group(2)));
        }
        Map<String, String> shown = new LinkedHashMap<>(p);
        shown.replaceAll((k, v) -> k.contains("Pw") || k.contains("Password") ? "***" : v);
        System.out.println("[soap] " + name + " " + shown);
        Map<String, Object> answer;
        try {
            synchronized (this) {
                answer = ex.getHttpContext().getPath().startsWith("/Customer") ? customerMgr(name, p) : sleepDataMgr(name, p);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = null;
        }
        if (answer == null) {
            reply(ex, 500, fault("cannot answer " + name));
            return;
        }
        String json = Json.write(answer);
        System.out.println("[soap] " + name + "Result " + json);
        reply(ex, 200, "<" + name + "Response xmlns=\"http://service.example/\"><" + name + "Result>"
                + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + "Result></" + name + "Response>");
    }

    private static String fault(String text) {
        return "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + text + "</faultstring></soap:Fault>";
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /**
     * CustomerMgr.asmx. CustomerLogin(strName, strPassword) answers on success: CustomerID (10 digits), ClinicOrderID,
     * CustomerName, Sex (int, 0 man), Birthday, Height (int), Weight (number), Mobile, Email, CustomerType (AddCustomer's
     * nRegType), Mac (the bound brain band: AddCustomer's strDeviceCode, emptied by UnbindDevice).
     */
    private Map<String, Object> customerMgr(String method, Map<String, String> p) {
        String name = p.getOrDefault("strName", ""), newPwd = p.getOrDefault("strNewPwd", "");
        String who = p.getOrDefault("strID", p.getOrDefault("strCustomerID", ""));
        Map<String, Object> c = customers.containsKey(who) ? customers.get(who) : byName(who);
        switch (method) {
            case "CustomerNameIsExist":
                return name.isEmpty() ? fail("用户名不能为空") : ok("IsExisted", String.valueOf(byName(name) != null));
            case "AddCustomer":
                if (name.isEmpty() || p.getOrDefault("strPassword", "").isEmpty()) {
                    return fail("用户名和密码不能为空", "CustomerID", "");
                }
                if (byName(name) != null) {
                    return fail("用户名已存在", "CustomerID", "");
                }
                String id = String.valueOf(nextId++), order = "CO" + id;
                for (Night n : nightsOf(name, id)) {
                    order = n.clinicOrderId; // the latest night's order
                }
                customers.put(id, obj("CustomerID", id, "ClinicOrderID", order, "CustomerName", name,
                        "Sex", number(p.get("nSex")).intValue(), "Birthday", p.getOrDefault("strBirthday", ""),
                        "Height", number(p.get("nHeight")).intValue(), "Weight", number(p.get("fWeight")),
                        "Mobile", p.getOrDefault("strMobile", ""), "Email", p.getOrDefault("strEmail", ""),
                        "CustomerType", p.getOrDefault("nRegType", "6"), "Mac", p.getOrDefault("strDeviceCode", "")));
                passwords.put(id, p.get("strPassword"));
                return ok("CustomerID", id, "ClinicOrderID", order);
            case "CustomerLogin":
                c = byName(name);
                if (c == null || !passwords.get(c.get("CustomerID")).equals(p.get("strPassword"))) {
                    return fail("用户名或密码错误");
                }
                Map<String, Object> m = ok();
                m.putAll(c);
                return m;
            case "ChangePassword":
                if (c == null || !passwords.get(c.get("CustomerID")).equals(p.get("strOldPwd"))) {
                    return fail(c == null ? "用户不存在" : "原密码错误");
                }
                return newPwd.isEmpty() ? fail("新密码不能为空") : setPassword(c, newPwd);
            case "ForgetPassword":
                c = byName(name);
                if (c == null || !c.get("Mobile").equals(p.get("strMobile")) || !((String) c.get("Email")).equalsIgnoreCase(p.get("strEmail"))) {
                    return fail("用户名、手机号与邮箱不匹配");
                }
                return newPwd.isEmpty() ? fail("新密码不能为空") : setPassword(c, newPwd);
            case "UnbindDevice":
                if (c != null) {
                    c.put("Mac", "");
                }
                return c == null ? fail("用户不存在") : ok();
            case "GetSleepInfoApp":
                LocalDate d = date(p.get("strCaptureDate"));
                Night n = c == null ? null : nightsOf((String) c.get("CustomerName"), (String) c.get("CustomerID")).stream()
                        .filter(x -> x.date.equals(d)).findFirst().orElse(null);
                if (n == null) {
                    return fail(c == null ? "用户不存在" : "没有所选日期的数据");
                }
                List<Object> levels = new ArrayList<>();
                n.stages.forEach(s -> levels.add(obj("Level", s[0], "Duration", s[1])));
                int secs = n.time(0); // the recording is taken to start at 22:00:00
                String file = String.format("brain_%s_%s_220000_%02d%02d%02d.txt", c.get("CustomerID"),
                        n.date.toString().replace("-", ""), (22 + secs / 3600) % 24, secs / 60 % 60, secs % 60);
                return ok("SleepInfo", obj("ClinicOrderID", n.clinicOrderId, "CaptureDate", n.date.toString(), "Duration", secs,
                        "FileName", file, "Analytic", obj("Version", "1.0", "Level", levels)));
            default:
                return null;
        }
    }

    /**
     * SleepDataMgr.asmx (strClinicOrderID, strSleepDate, nRange: 3 that day, 2 its week Monday..Sunday, 1 its month).
     * GetSleepStatisticsV1: SleepStatistics = one dayStats object per day of the range, null if no night in it; for the week
     * (nRange 2) its durations are whole hours: the week chart plots them as they come, labelled (h), the day chart divides by 3600.
     * GetSleepEfficiency: SleepEfficiency = one int per day of the range (sleep / time in bed, %), null if no night.
     */
    private Map<String, Object> sleepDataMgr(String method, Map<String, String> p) {
        boolean efficiency = method.equals("GetSleepEfficiency");
        if (!efficiency && !method.equals("GetSleepStatisticsV1")) {
            return null;
        }
        LocalDate d = date(p.get("strSleepDate"));
        if (d == null) {
            return fail("日期格式错误");
        }
        String r = p.getOrDefault("nRange", "");
        if (!r.matches("[123]")) {
            return fail("nRange参数错误");
        }
        LocalDate from = r.equals("2") ? d.with(DayOfWeek.MONDAY) : r.equals("1") ? d.withDayOfMonth(1) : d;
        LocalDate to = r.equals("2") ? from.plusDays(7) : r.equals("1") ? from.plusMonths(1) : d.plusDays(1);
        String order = p.getOrDefault("strClinicOrderID", "");
        List<Object> list = new ArrayList<>();
        boolean any = false;
        for (LocalDate day : from.datesUntil(to).toList()) {
            Night n = nights.stream().filter(x -> x.clinicOrderId.equals(order) && x.date.equals(day)).findFirst().orElse(null);
            any |= n != null;
            Map<String, Object> stats = dayStats(day, n, r.equals("2") ? 3600 : 1);
            list.add(efficiency ? stats.get("Efficiency") : stats);
        }
        return ok(efficiency ? "SleepEfficiency" : "SleepStatistics", any ? list : null);
    }

    /** A day's statistics: durations in seconds / unit, rounded; percents are ints, the stages' shares of the sleep time. */
    private static Map<String, Object> dayStats(LocalDate day, Night n, int unit) {
        int[] t = new int[5];
        for (int level = 0; n != null && level < 5; level++) {
            t[level] = n.time(level);
        }
        int sleep = t[2] + t[3] + t[4];
        java.util.function.IntUnaryOperator u = s -> Math.round((float) s / unit);
        return obj("SleepDate", day.toString(), "SleepDuration", u.applyAsInt(sleep), "InBedDuration", u.applyAsInt(t[0]),
                "WakeDuration", u.applyAsInt(t[1]), "LowDuration", u.applyAsInt(t[2]), "DeepDuration", u.applyAsInt(t[3]),
                "RDuration", u.applyAsInt(t[4]), "LowPercent", pct(t[2], sleep),
                "DeepPercent", pct(t[3], sleep), "RPercent", pct(t[4], sleep), "Efficiency", pct(sleep, t[0]));
    }

    private Map<String, Object> byName(String name) {
        return customers.values().stream().filter(c -> c.get("CustomerName").equals(name)).findFirst().orElse(null);
    }

    private List<Night> nightsOf(String name, String id) {
        return nights.stream().filter(n -> n.owner.equals(name) || n.owner.equals(id)).sorted(Comparator.comparing(Night::date)).toList();
    }

    private Map<String, Object> setPassword(Map<String, Object> c, String password) {
        passwords.put((String) c.get("CustomerID"), password);
        return ok();
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim().substring(0, Math.min(10, s.trim().length())));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int pct(int part, int whole) {
        return whole == 0 ? 0 : Math.round(100f * part / whole);
    }

    private static Number number(String s) {
        try {
            double v = Double.parseDouble(s);
            return v == Math.rint(v) ? (Number) (long) v : v;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("Success", "true", "Error", "");
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> fail(String error, Object... kv) {
        Map<String, Object> m = obj("Success", "false", "Error", error);
        m.putAll(obj(kv));
        return m;
    }

    private static String unescapeXml(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    // ---------------------------------------------------------------- SMS gateway

    private void sms(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex, Charset.forName("GB2312")); // the app encodes the content in GB2312
        Sms m = new Sms(q.getOrDefault("to", ""), q.getOrDefault("content", ""));
        sms.add(m);
        System.out.println("[sms] to " + m.to() + ": " + m.content());
        send(ex, "000/Send:1/Consumption:.1/Tmoney:100/sid:" + sms.size()); // "000" = sent
    }

    private static Map<String, String> query(HttpExchange ex, Charset charset) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : (raw == null ? "" : raw).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), charset));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    // ---------------------------------------------------------------- WeChat sign-in

    private static SSLContext weixinTls() throws IOException {
        try (InputStream in = new FileInputStream(WEIXIN_KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, WEIXIN_KEYSTORE_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, WEIXIN_KEYSTORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("WeChat sign-in keystore " + WEIXIN_KEYSTORE + ": " + e, e);
        }
    }

    /** access_token for a code: the openid is "o" and 27 hex digits of the code's SHA-256, so one code gives one openid. */
    private void weixin(HttpExchange ex) throws IOException {
        // Only the code is read: appid, secret and grant_type are not checked. A code may be
        // exchanged any number of times with the same result, unlike WeChat, which accepts each
        // code only once.
        String code = query(ex, UTF_8).getOrDefault("code", "");
        Map<String, Object> answer;
        if (code.isEmpty()) {
            answer = obj("errcode", 40029, "errmsg", "invalid code");
        } else {
            String hash = hex("SHA-256", code.getBytes(UTF_8));
            // The answer has no refresh_token or scope, both of which WeChat's answer carries.
            answer = obj("access_token", "token-" + hash.substring(27), "expires_in", 7200, "openid", "o" + hash.substring(0, 27));
        }
        String json = Json.write(answer);
        System.out.println("[weixin] code " + code + ": " + json);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, json);
    }

    // ---------------------------------------------------------------- upload socket

    /**
     * DataUtil's packets: int length (big endian, of the rest), id, command, fields, int checksum (sum of the unsigned
     * bytes between length and checksum). Fields: 1 date, startTime, userId (UTF-8), type (1 byte); 2 date, startTime,
     * endTime, fileSize, userId, type; 3 offset, blockSize, data; 4 date, startTime, md5, isLastFileOfDay, userId, type.
     * Nothing is answered: no caller reads the socket.
     */
    private void upload(Socket s) {
        try (s; DataInputStream in = new DataInputStream(s.getInputStream())) {
            for (int len; (len = readLength(in)) != -1; ) {
                byte[] p = new byte[len >= 20 && len <= 64 << 20 ? len : 0];
                try {
                    in.readFully(p);
                } catch (EOFException e) {
                    p = new byte[0];
                }
                if (p.length == 0) {
                    record(new UploadPacket(-1, 0, false, null, null, "broken packet of length " + len));
                    return;
                }
                record(packet(p));
            }
        } catch (IOException e) {
            System.out.println("[upload] " + e);
        }
    }

    private static int readLength(DataInputStream in) throws IOException {
        try {
            return in.readInt();
        } catch (EOFException e) {
            return -1;
        }
    }

    private void record(UploadPacket u) {
        packets.add(u);
        System.out.println("[upload] " + u);
    }

    private synchronized UploadPacket packet(byte[] p) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(p);
        int id = b.getInt(), cmd = b.getInt(), sum = 0, n = p.length - 4, x = b.getInt(), y = b.getInt();
        for (int i = 0; i < n; i++) {
            sum += p[i] & 0xff;
        }
        boolean sumOk = sum == b.getInt(n);
        File f = uploads.get(id);
        if (cmd == 1 || cmd == 2) { // x date, y start
            String user = new String(p, cmd * 8 + 8, n - 9 - cmd * 8, UTF_8);
            uploadUsers.put(id, user);
            if (cmd == 2) {
                uploads.put(id, f = new File(uploadDir, "upload_" + id + ".dat"));
                Files.deleteIfExists(f.toPath());
            }
            return new UploadPacket(cmd, id, sumOk, null, f, "user " + user + " type " + (char) p[n - 1] + " date " + x + " start " + y
                    + (cmd == 2 ? " end " + b.getInt() + " size " + b.getInt() : ""));
        } else if (cmd == 3 && f != null) { // x offset, y size
            if (sumOk && y == n - 16) {
                try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                    raf.seek(x);
                    raf.write(p, 16, y);
                }
            }
            return new UploadPacket(cmd, id, sumOk, null, f, y + " bytes at " + x + (y == n - 16 ? "" : ", packet holds " + (n - 16)));
        } else if (cmd == 4) { // x date, y start
            String knownUser = uploadUsers.get(id); // gives the MD5's length; else 16 bytes
            int md5Len = Math.max(0, Math.min(n - 21, knownUser != null ? n - 21 - knownUser.getBytes(UTF_8).length : 16));
            String sent = HexFormat.of().formatHex(p, 16, 16 + md5Len), actual = "none";
            if (f != null && f.exists()) {
                actual = hex("MD5", Files.readAllBytes(f.toPath()));
            }
            boolean md5Ok = actual.equals(sent) || actual.equalsIgnoreCase(new String(p, 16, md5Len, UTF_8)); // raw or hex text
            return new UploadPacket(cmd, id, sumOk, md5Ok, f, "user " + new String(p, 20 + md5Len, n - 21 - md5Len, UTF_8) + " date " + x
                    + " start " + y + " last " + b.getInt(16 + md5Len) + " md5 sent " + sent + ", file's " + actual);
        }
        return new UploadPacket(cmd, id, sumOk, null, null, p.length + " bytes, unknown command or no command 2 before");
    }

    /** The bytes' digest by the algorithm, in hex. */
    private static String hex(String algorithm, byte[] b) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(b));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- tiny JSON

    /** Writes Map, List, String, Number, Boolean and null. */
    static final class Json {
        static String write(Object v) {
            if (v instanceof Map<?, ?> m) {
                List<String> parts = new ArrayList<>();
                m.forEach((k, x) -> parts.add(write(String.valueOf(k)) + ":" + write(x)));
                return "{" + String.join(",", parts) + "}";
            }
            if (v instanceof List<?> l) {
                return "[" + String.join(",", l.stream().map(Json::write).toList()) + "]";
            }
            if (v instanceof String s) {
                StringBuilder sb = new StringBuilder("\"");
                s.chars().forEach(c -> sb.append(c == '"' || c == '\\' ? "\\" + (char) c : c < 0x20 ? String.format("\\u%04x", c)
                        : String.valueOf((char) c)));
                return sb.append('"').toString();
            }
            return String.valueOf(v); // Number, Boolean, null
        }
    }

    /** Reads JSON into Map, List, String, Double, Boolean and null. */
    static final class JsonReader {
        private final Matcher m; // tokens: strings, brackets, literals; commas and colons are skipped

        JsonReader(String s) {
            m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|[{}\\[\\]]|[^\\s{}\\[\\],:]+").matcher(s);
        }

        Object value() {
            m.find();
            return value(m.group());
        }

        private Object value(String t) {
            if (t.equals("{") || t.equals("[")) {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                while (m.find() && !m.group().equals("}") && !m.group().equals("]")) {
                    if (t.equals("[")) {
                        list.add(value(m.group()));
                    } else {
                        String key = (String) value(m.group());
                        map.put(key, value());
                    }
                }
                return t.equals("{") ? map : list;
            }
            if (t.startsWith("\"")) {
                return Pattern.compile("\\\\(?:u(\\p{XDigit}{4})|(.))").matcher(m.group(1)).replaceAll(r -> {
                    int e = r.group(2) == null ? -1 : "bfnrt".indexOf(r.group(2));
                    return Matcher.quoteReplacement(r.group(1) != null ? Character.toString(Integer.parseInt(r.group(1), 16))
                            : e >= 0 ? String.valueOf("\b\f\n\r\t".charAt(e)) : r.group(2));
                });
            }
            return t.equals("null") ? null : t.equals("true") || t.equals("false") ? Boolean.valueOf(t) : Double.valueOf(t);
        }
    }
}
