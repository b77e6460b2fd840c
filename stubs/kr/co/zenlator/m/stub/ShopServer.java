/*
 * Stand-in for the shop's REST API server (the nine endpoints of kr.co.zenlator.m.api.ApiService)
 * and for the CRM SDK's event server, which cannot be had here. A small working server on the JDK's
 * HttpServer: every answer is computed from the data it ships (shop-data.json beside this file, or
 * the file named by the system property "shop.data") and from what was posted. Reviews and their
 * uploaded files are kept in memory while it runs. Whatever is posted under /crm/ is recorded.
 * Start: ShopServer.start(port) (0 = a free port) binds 127.0.0.1; main(port) runs it alone.
 */
package kr.co.zenlator.m.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShopServer implements Closeable {

    public static final String DEFAULT_DATA = "stubs/kr/co/zenlator/m/stub/shop-data.json";

    /** One uploaded file of a review. */
    public static final class StoredFile {
        public final String id, name, contentType;
        public final byte[] bytes;

        StoredFile(String id, String name, String contentType, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        String name, fileName, contentType;
        byte[] bytes;
    }

    private final HttpServer server;
    private final JsonObject data;
    private final byte[] placeholder;
    private final Map<String, JsonObject> reviews = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, StoredFile> files = Collections.synchronizedMap(new HashMap<>());
    private final List<JsonObject> crmEvents = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger sequence = new AtomicInteger(1);

    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port, Paths.get(System.getProperty("shop.data", DEFAULT_DATA)));
    }

    public ShopServer(int port, Path dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        placeholder = Files.readAllBytes(dataFile.resolveSibling("placeholder.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The data the answers are computed from; a test may change it while the server runs. */
    public JsonObject data() {
        return data;
    }

    public Map<String, JsonObject> reviews() {
        return reviews;
    }

    public Map<String, StoredFile> files() {
        return files;
    }

    /** What was posted under /crm/: path, contentType and body of each request, in order. */
    public List<JsonObject> crmEvents() {
        return crmEvents;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            switch (path) {
                case "/common/app/SystemApp.html": systemInfo(ex, q); break;
                case "/app/intro.action": introInfo(ex, q, base); break;
                case "/app/loginCheck.action": loginCheck(ex, q); break;
                case "/app/insertGoodsReviewPage.action": newReviewPage(ex, q, base); break;
                case "/app/updateGoodsReviewPage.action": reviewPage(ex, q, base); break;
                case "/app/insertGoodsReview.action": writeReview(ex, multipart(type, body), null); break;
                case "/app/updateGoodsReview.action": writeReview(ex, multipart(type, body), ""); break;
                case "/app/deleteGoodsReview.action": deleteReview(ex, q); break;
                case "/app/openSourceList.action": openSource(ex, q, base); break;
                case "/app/openSource.html": openSourcePage(ex, q); break;
                default:
                    if (path.startsWith("/crm/")) {
                        JsonObject event = new JsonObject();
                        event.addProperty("path", path);
                        event.addProperty("contentType", type);
                        event.addProperty("body", new String(body, StandardCharsets.UTF_8));
                        crmEvents.add(event);
                        send(ex, 200, "application/json", "{\"result\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
                    } else if (path.startsWith("/review/files/") && files.containsKey(path.substring(14))) {
                        StoredFile f = files.get(path.substring(14));
                        send(ex, 200, f.contentType, f.bytes);
                    } else if (path.startsWith("/images/")) {
                        send(ex, 200, "image/png", placeholder);
                    } else {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The maintenance window that has not ended at the posted time, if any. */
    private void systemInfo(HttpExchange ex, Map<String, String> q) throws IOException {
        String ts = require(q, "timestamp");
        if (!ts.matches("\\d{14}")) throw new IllegalArgumentException("timestamp");
        JsonObject answer = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("maintenance")) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("enddate").getAsString().compareTo(ts.substring(0, 12)) > 0) {
                answer = w.deepCopy();
                break;
            }
        }
        json(ex, answer);
    }

    /** The update type follows the posted version: below minVersion forced, below latest optional. */
    private void introInfo(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        String version = require(q, "version");
        JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(require(q, "appCd"));
        if (app == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String update = compareVersions(version, app.get("minVersion").getAsString()) < 0 ? "F"
                : compareVersions(version, app.get("latestVersion").getAsString()) < 0 ? "S" : "A";
        JsonObject appInfo = new JsonObject();
        appInfo.addProperty("path", app.get("path").getAsString());
        appInfo.addProperty("appNewVersion", app.get("latestVersion").getAsString());
        appInfo.addProperty("appUpdateType", update);
        JsonArray splash = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("splashImg")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("imageUrl", absolute(base, s.get("imageUrl").getAsString()));
            splash.add(s);
        }
        JsonObject gesture = data.getAsJsonObject("gesture").deepCopy();
        gesture.addProperty("img_url", absolute(base, gesture.get("img_url").getAsString()));
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", "0000");
        answer.add("app", appInfo);
        answer.add("splashImg", splash);
        answer.add("gesture", gesture);
        json(ex, answer);
    }

    private void loginCheck(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject member = member(q.get("mbrNo"), q.get("chkKey"));
        JsonObject answer = new JsonObject();
        answer.addProperty("loginYn", member != null ? "Y" : "N");
        if (member != null) {
            JsonObject user = member.deepCopy();
            user.remove("chkKey");
            answer.add("userInfo", user);
        }
        json(ex, answer);
    }

    private void newReviewPage(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        JsonObject order = order(q.get("ord_no"), q.get("ord_dtl_no"), q.get("goods_no"));
        if (order == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        json(ex, page(order, new JsonObject(), base));
    }

    private void reviewPage(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        JsonObject review = reviews.get(String.valueOf(q.get("eval_no")));
        if (review == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject order = order(review.get("ord_no").getAsString(), review.get("ord_dtl_no").getAsString(), null);
        json(ex, page(order, review, base));
    }

    /** The review form: goods, questions (with the review's answers checked) and files. */
    private JsonObject page(JsonObject order, JsonObject review, String base) {
        JsonObject goods = new JsonObject();
        for (String k : new String[] {"goods_nm", "item_no", "item_nm", "ord_date"}) {
            goods.add(k, order.get(k));
        }
        goods.addProperty("img_path", absolute(base, order.get("img_path").getAsString()));
        Map<String, String> answers = new HashMap<>();
        if (review.has("content")) {
            for (JsonElement e : review.getAsJsonArray("content")) {
                JsonObject c = e.getAsJsonObject();
                answers.put(str(c, "content_cd"), str(c, "score_divi"));
            }
        }
        JsonArray content = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("questions")) {
            JsonObject question = e.getAsJsonObject().deepCopy();
            for (JsonElement s : question.getAsJsonArray("score")) {
                String divi = s.getAsJsonObject().get("score_divi").getAsString();
                s.getAsJsonObject().addProperty("check_yn", divi.equals(answers.get(str(question, "content_cd"))) ? "Y" : "N");
            }
            content.add(question);
        }
        JsonArray fileList = new JsonArray();
        if (review.has("files")) {
            for (JsonElement e : review.getAsJsonArray("files")) {
                StoredFile f = files.get(e.getAsString());
                JsonObject file = new JsonObject();
                file.addProperty("img_path", base + "/review/files/" + f.id);
                file.addProperty("file_mgmt_no", f.id);
                file.addProperty("file_type_cd", f.contentType.startsWith("video/") ? "20" : "10");
                fileList.add(file);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("goods", goods);
        answer.addProperty("star_score", review.has("star_score") ? str(review, "star_score") : "");
        answer.addProperty("cont", review.has("cont") ? str(review, "cont") : "");
        answer.add("content", content);
        answer.add("file", fileList);
        answer.addProperty("best_yn", review.has("best_yn") ? str(review, "best_yn") : "N");
        answer.addProperty("appr_yn", review.has("appr_yn") ? str(review, "appr_yn") : "N");
        return answer;
    }

    /** A new review (evalNo null) or an edit of the review the request names. */
    private void writeReview(HttpExchange ex, List<Part> parts, String edit) throws IOException {
        JsonObject request = null;
        List<Part> uploads = new ArrayList<>();
        for (Part p : parts) {
            if ("eval".equals(p.name)) {
                request = new JsonParser().parse(new String(p.bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (p.name != null && p.name.startsWith("uploadfile") && p.bytes.length > 0) {
                uploads.add(p);
            }
        }
        if (request == null) throw new IllegalArgumentException("eval");
        JsonObject member = member(str(request, "mbrNo"), str(request, "chkKey"));
        if (member == null) {
            result(ex, false, "로그인 정보가 올바르지 않습니다.");
            return;
        }
        JsonObject review;
        if (edit == null) {
            JsonObject order = order(str(request, "ord_no"), str(request, "ord_dtl_no"), str(request, "goods_no"));
            if (order == null || !str(order, "mbr_no").equals(str(member, "mbr_no"))) {
                result(ex, false, "주문 정보를 찾을 수 없습니다.");
                return;
            }
            for (JsonObject r : reviews.values()) {
                if (str(r, "ord_no").equals(str(order, "ord_no")) && str(r, "ord_dtl_no").equals(str(order, "ord_dtl_no"))) {
                    result(ex, false, "이미 작성하신 리뷰가 있습니다.");
                    return;
                }
            }
            review = new JsonObject();
            review.addProperty("goods_eval_no", "E" + sequence.getAndIncrement());
            for (String k : new String[] {"ord_no", "ord_dtl_no", "goods_no", "mbr_no"}) {
                review.add(k, order.get(k));
            }
            review.addProperty("best_yn", "N");
            review.addProperty("appr_yn", "N");
            review.add("files", new JsonArray());
        } else {
            review = reviews.get(str(request, "goods_eval_no"));
            if (review == null || !str(review, "mbr_no").equals(str(member, "mbr_no"))) {
                result(ex, false, "리뷰를 찾을 수 없습니다.");
                return;
            }
            if ("Y".equals(str(review, "appr_yn")) || "Y".equals(str(review, "best_yn"))) {
                result(ex, false, "승인된 리뷰는 수정할 수 없습니다.");
                return;
            }
        }
        String error = check(request);
        JsonArray kept = new JsonArray();
        for (JsonElement e : review.getAsJsonArray("files")) {
            if (!deleted(request, e.getAsString())) kept.add(e);
        }
        if (error == null && kept.size() + uploads.size() > 3) error = "사진/동영상은 3개까지 등록할 수 있습니다.";
        if (error != null) {
            result(ex, false, error);
            return;
        }
        for (JsonElement e : review.getAsJsonArray("files")) {
            if (!kept.contains(e)) files.remove(e.getAsString());
        }
        for (Part p : uploads) {
            String id = "F" + sequence.getAndIncrement();
            files.put(id, new StoredFile(id, p.fileName, p.contentType == null ? "application/octet-stream" : p.contentType, p.bytes));
            kept.add(id);
        }
        review.add("files", kept);
        review.add("star_score", request.get("star_score"));
        review.add("cont", request.get("cont"));
        review.add("content", request.has("content") ? request.get("content") : new JsonArray());
        reviews.put(str(review, "goods_eval_no"), review);
        result(ex, true, edit == null ? "리뷰가 등록되었습니다." : "리뷰가 수정되었습니다.");
    }

    /** The rules a review must keep: a rating, at least 25 characters, an answer to each question. */
    private String check(JsonObject request) {
        double star;
        try {
            star = Double.parseDouble(str(request, "star_score"));
        } catch (NumberFormatException e) {
            star = 0;
        }
        if (star < 1 || star > 5) return "별점을 선택해 주세요.";
        if (str(request, "cont").trim().length() < 25) return "리뷰 내용을 25자 이상 입력해 주세요.";
        int answered = 0;
        if (request.has("content") && request.get("content").isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray("content")) {
                if (!str(e.getAsJsonObject(), "score_divi").isEmpty()) answered++;
            }
        }
        return answered < data.getAsJsonArray("questions").size() ? "만족도 항목을 선택해 주세요." : null;
    }

    private static boolean deleted(JsonObject request, String fileId) {
        if (!request.has("delete_file") || !request.get("delete_file").isJsonArray()) return false;
        for (JsonElement e : request.getAsJsonArray("delete_file")) {
            if (fileId.equals(str(e.getAsJsonObject(), "file_mgmt_no"))) return true;
        }
        return false;
    }

    private void deleteReview(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject request = new JsonParser().parse(require(q, "eval")).getAsJsonObject();
        JsonObject member = member(str(request, "mbrNo"), str(request, "chkKey"));
        JsonObject review = reviews.get(str(request, "goods_eval_no"));
        if (member == null || review == null || !str(review, "mbr_no").equals(str(member, "mbr_no"))) {
            result(ex, false, "리뷰를 찾을 수 없습니다.");
            return;
        }
        reviews.remove(str(request, "goods_eval_no"));
        for (JsonElement e : review.getAsJsonArray("files")) {
            files.remove(e.getAsString());
        }
        result(ex, true, "리뷰가 삭제되었습니다.");
    }

    /** The address of the licence page of the app (the app shows it in a web view). */
    private void openSource(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        String appCd = require(q, "appCd");
        if (!data.getAsJsonObject("openSource").has(appCd)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("list", base + "/app/openSource.html?appCd=" + appCd);
        json(ex, answer);
    }

    /** The licence page: one line a library. */
    private void openSourcePage(HttpExchange ex, Map<String, String> q) throws IOException {
        String list = data.getAsJsonObject("openSource").get(require(q, "appCd")).getAsString();
        String html = "<html><body><pre>" + list.replace("&", "&amp;").replace("<", "&lt;") + "</pre></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The member whose number the app sent (as the page hands it over: Base64 of the number with
     * two characters before and three after) with a matching check key.
     */
    private JsonObject member(String encodedNo, String chkKey) {
        if (encodedNo == null || chkKey == null) return null;
        String mbrNo;
        try {
            String decoded = new String(Base64.getMimeDecoder().decode(encodedNo), StandardCharsets.UTF_8);
            mbrNo = decoded.substring(2, decoded.length() - 3);
        } catch (RuntimeException e) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "mbr_no").equals(mbrNo) && str(m, "chkKey").equals(chkKey)) return m;
        }
        return null;
    }

    private JsonObject order(String ordNo, String ordDtlNo, String goodsNo) {
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "ord_no").equals(ordNo) && str(o, "ord_dtl_no").equals(ordDtlNo)
                    && (goodsNo == null || str(o, "goods_no").equals(goodsNo))) return o;
        }
        return null;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String absolute(String base, String url) {
        return url.startsWith("/") ? base + url : url;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String require(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing " + key);
        return v;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Splits a multipart/form-data body into its parts. */
    static List<Part> multipart(String contentType, byte[] body) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) throw new IllegalArgumentException("not multipart");
        byte[] delimiter = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(body, headerEnd + 4, Math.max(0, next - 2 - headerEnd - 4));
            part.bytes = out.toByteArray();
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        int i = header.indexOf("; " + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 4;
        return header.substring(start, header.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private void result(HttpExchange ex, boolean ok, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("rst_code", ok ? "SUCCESS" : "FAIL");
        answer.addProperty("rst_msg", message);
        json(ex, answer);
    }

    private void json(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
