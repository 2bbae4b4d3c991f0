/*
 * Stand-in for the shop's server: a small working replacement of its ServletIn endpoint (company
 * config, uploads, share records, app payment orders and their result) and of its file downloads,
 * for tests and the start command. Data comes from <dataDir>/companies.json and orders.json; files
 * are served from <dataDir>/files/. Nothing here marks an order paid: only test code does that.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    static final String WX_PARTNER_ID = "1900019001";
    static final String WX_PAY_KEY = "shopfor19nWxPayKey0000000000000000";

    /** Company id -> config (keys MOBILESTARTUPIMGPATH ... MOBILEPATHIPHONEVERSION). */
    public final Map<String, Map<String, String>> companies;
    /** Order code (also its out_trade_no) -> order. */
    public final Map<String, Order> orders;
    /** Usernos of recorded shares, in order. */
    public final List<String> shares = new CopyOnWriteArrayList<>();
    /** Where uploaded files are stored (answered as upload/<name>). */
    public final File uploadDir;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final AtomicInteger rechargeCounter = new AtomicInteger(1000);
    private final File filesDir;
    private final HttpServer server;
    private final String base;

    public static class Order {
        public String type;
        public String amount;
        public String subject;
        public String userid;
        public volatile boolean paid;
    }

    private ShopServer(int port, File dataDir) throws IOException {
        companies = read(new File(dataDir, "companies.json"),
                new TypeToken<ConcurrentHashMap<String, Map<String, String>>>() { });
        orders = read(new File(dataDir, "orders.json"), new TypeToken<ConcurrentHashMap<String, Order>>() { });
        filesDir = new File(dataDir, "files");
        uploadDir = Files.createTempDirectory("shopserver-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/shop/";
        server.createContext("/shop/ServletIn", this::servletIn);
        server.createContext("/shop/files/", this::file);
    }

    public static ShopServer start(int port, File dataDir) throws IOException {
        ShopServer s = new ShopServer(port, dataDir);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(18019, new File("stubs/data"));
        System.out.println("ShopServer: http://127.0.0.1:18019/shop/ServletIn");
    }

    private <T> T read(File f, TypeToken<T> type) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return gson.fromJson(r, type.getType());
        }
    }

    private void file(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath().substring("/shop/files/".length())).getName();
        File f = new File(filesDir, name);
        if (!f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    private void servletIn(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, String> stored = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""),
                    fields, stored);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        byte[] answer = gson.toJson(answer(fields.get("xyjJspname") + "/" + fields.get("xyjid"), fields, stored))
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    private List<Object> answer(String call, Map<String, String> f, Map<String, String> stored) {
        switch (call) {
            case "BbBaseCompany/getCompanyByCOMID": {
                Map<String, String> company = companies.get(String.valueOf(f.get("companyID")));
                if (company == null) {
                    return fail("企业不存在");
                }
                Map<String, String> config = new LinkedHashMap<>();
                for (Map.Entry<String, String> e : company.entrySet()) {
                    config.put(e.getKey(), e.getValue().startsWith("files/") ? base + e.getValue() : e.getValue());
                }
                return ok(config);
            }
            case "ImagerController/receveImage": {
                if (!stored.containsKey("photo")) {
                    return fail("没有上传的文件");
                }
                Map<String, String> res = new LinkedHashMap<>();
                res.put("file_input", f.get("file_input"));
                res.put("path", stored.get("photo"));
                return ok(res);
            }
            case "ImagerController/uploadFile":
                return stored.containsKey("file") ? ok(stored.get("file")) : fail("没有上传的文件");
            case "UserRegImpl/addFxcg":
                shares.add(f.get("userno"));
                return ok("OK");
            case "PayByApp/rechargeByAliApp":
            case "PayByApp/rechargeByWxApp": {
                Order order = new Order();
                order.type = "recharge";
                order.amount = f.get("recharge");
                order.subject = "余额充值";
                order.userid = f.get("userid");
                String code = "CZ" + rechargeCounter.incrementAndGet();
                orders.put(code, order);
                return ok(payInfo(code, order, call.endsWith("AliApp")));
            }
            case "PayByApp/payOrderByAliApp":
            case "PayByApp/payTKOrderYunfeiByAliApp":
            case "PayByApp/payOrderByWxApp":
            case "PayByApp/payTKOrderYunfeiWxApp": {
                String code = String.valueOf(f.get("code"));
                Order order = orders.get(code);
                return order == null ? fail("订单[" + code + "]不存在") : ok(payInfo(code, order, call.contains("Ali")));
            }
            case "PayByAppController/getAppPayResultByCode": {
                String code = String.valueOf(f.get("CODE"));
                Order order = orders.get(code);
                return order != null && order.paid ? ok(code) : fail("订单未支付");
            }
            default:
                return fail("未知的请求：" + call);
        }
    }

    private Map<String, String> payInfo(String code, Order order, boolean ali) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("type", order.type);
        info.put("out_trade_no", code);
        if (ali) {
            info.put("orderInfo", "out_trade_no=" + code + "&total_amount=" + order.amount
                    + "&subject=" + URLEncoder.encode(order.subject, StandardCharsets.UTF_8));
        } else {
            info.put("partnerid", WX_PARTNER_ID);
            info.put("prepayid", "wx" + System.currentTimeMillis() + code);
            info.put("wxpaykey", WX_PAY_KEY);
        }
        return info;
    }

    private static List<Object> ok(Object data) {
        return Arrays.asList("true", data);
    }

    private static List<Object> fail(String message) {
        return Arrays.asList("false", message);
    }

    private static void parseForm(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts go into fields; file parts are saved in uploadDir and their stored path goes into stored. */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, String> stored)
            throws IOException {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;
        while (pos >= -2 && body.length > pos + delim.length + 1 && body[pos + delim.length] != '-') {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher name = NAME.matcher(head);
            Matcher file = FILENAME.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    String saved = new File(file.group(1)).getName();
                    Files.write(new File(uploadDir, saved).toPath(), data);
                    stored.put(name.group(1), "upload/" + saved);
                } else {
                    fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
