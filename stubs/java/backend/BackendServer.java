/*
 * Stand-in for two servers the app talks to that cannot be had here: the club's backend
 * (POST /happy/openapi/user with the operation in "appInterface", and /happy/openapi/user/upPic.do)
 * and the SMS-code service (/sms/sendcode.action, /sms/verifycode.action). It also hands out the
 * documents, pictures and APK the data names (/files/), saved uploads (/uploads/) and the survey
 * pages. The payment page /pay is a billing stand-in that answers unpaid: only markPaid, a
 * test's own call, makes an order paid.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the club's data in memory, seeded from stubs/seed.json, and answers from it over HTTP
 * on 127.0.0.1. Files come from stubs/files/, uploads go to a temporary folder.
 */
public class BackendServer {
    private static final String OK = "40000";
    /** Operations asked for on behalf of a user: they need a known uid. */
    private static final List<String> FOR_USER = Arrays.asList("updateUserDeviceToken", "getClassmate",
            "getTeacher", "getNotice", "updateStatusNotice", "getComment", "postComment", "deleteComment",
            "getSurvey", "getTimetable", "updateEnrollment", "updateSignIn", "getProduct", "get_purchase",
            "getOrder", "getUserInfo", "updateUserInfo", "updateUserAvatar");
    /** Timetable members never sent to the app: its type, sign-in key and member lists. */
    private static final String[] HIDDEN = {"ttType", "signKey", "enrolled", "signedIn"};

    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path files = Paths.get("stubs", "files");
    private final Path uploads;
    private final SecureRandom random = new SecureRandom();
    private int uploadCount;

    public BackendServer(int port) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8);
        data = new JsonParser().parse(seed).getAsJsonObject();
        uploads = Files.createTempDirectory("backend-uploads");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The live state, seeded from seed.json; guard changes with this server's lock.
     */
    public JsonObject data() {
        return data;
    }

    /**
     * The only way an order becomes paid: the pay page never does it.
     */
    public synchronized void markPaid(String orderNumber) {
        JsonObject order = find("orders", "orderNumber", orderNumber);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNumber);
        }
        order.addProperty("paid", true);
        order.addProperty("payTimestr", now());
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.getPort());
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (path.equals("/happy/openapi/user")) {
            json(ex, api(params(ex, body), base));
        } else if (path.equals("/happy/openapi/user/upPic.do")) {
            json(ex, upload(type, body, base));
        } else if (path.equals("/sms/sendcode.action") || path.equals("/sms/verifycode.action")) {
            json(ex, sms(ex, params(ex, body), path.endsWith("sendcode.action")));
        } else if (path.startsWith("/files/")) {
            file(ex, files, path.substring("/files/".length()));
        } else if (path.startsWith("/uploads/")) {
            file(ex, uploads, path.substring("/uploads/".length()));
        } else if (path.equals("/pay") || path.equals("/survey")) {
            page(ex, path, params(ex, body));
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", "not found");
        }
    }

    // ---- the backend's operations ----

    private synchronized JsonObject api(Map<String, String> p, String base) {
        String op = p.containsKey("appInterface") ? p.get("appInterface") : "";
        JsonObject user = find("users", "uid", p.get("uid"));
        JsonObject tt = find("timetables", "id", p.get("ttId"));
        if (FOR_USER.contains(op) && user == null) {
            return reply("40001", "用户不存在");
        }
        String uid = user == null ? null : str(user, "uid");
        JsonArray list = new JsonArray();
        if (op.equals("isRegister")) {
            return reply(OK, "查询成功", new JsonPrimitive(find("users", "userAccount", p.get("account")) != null ? "true" : "false"));
        } else if (op.equals("register")) {
            if (empty(p.get("account")) || empty(p.get("passwd")) || empty(p.get("userName"))) {
                return reply("40004", "注册信息不完整");
            }
            if (find("users", "userAccount", p.get("account")) != null) {
                return reply("40003", "该手机号已注册");
            }
            if (find("branches", "id", p.get("branchId")) == null) {
                return reply("40004", "分社不存在");
            }
            user = new JsonObject();
            user.addProperty("uid", nextId("users", "uid"));
            user.addProperty("userAccount", p.get("account"));
            user.addProperty("passwd", p.get("passwd"));
            user.addProperty("userName", p.get("userName"));
            user.addProperty("branchId", Integer.parseInt(p.get("branchId")));
            for (String key : new String[]{"company", "position", "email", "introduce", "avatar", "deviceToken"}) {
                user.addProperty(key, "");
            }
            user.addProperty("gender", 0);
            data.getAsJsonArray("users").add(user);
            return reply(OK, "注册成功", userInfo(user));
        } else if (op.equals("getBranch")) {
            return reply(OK, "查询成功", data.getAsJsonArray("branches").deepCopy());
        } else if (op.equals("login")) {
            user = find("users", "userAccount", p.get("account"));
            if (user == null) {
                return reply("40001", "该账号尚未注册");
            }
            if (!str(user, "passwd").equals(p.get("passwd"))) {
                return reply("40002", "密码错误");
            }
            return reply(OK, "登录成功", userInfo(user));
        } else if (op.equals("updatePwd")) {
            user = find("users", "userAccount", p.get("account"));
            if (user == null) {
                return reply("40001", "该账号尚未注册");
            }
            if (empty(p.get("newPwd")) || !("1".equals(p.get("type")) || "2".equals(p.get("type")))) {
                return reply("40004", "请求参数错误");
            }
            if ("1".equals(p.get("type")) && !str(user, "passwd").equals(p.get("oldPwd"))) {
                return reply("40002", "原密码错误");
            }
            user.addProperty("passwd", p.get("newPwd"));
            return reply(OK, "密码修改成功");
        } else if (op.equals("updateUserDeviceToken")) {
            user.addProperty("deviceToken", p.get("deviceToken"));
            return reply(OK, "更新成功");
        } else if (op.equals("getVersionInfo")) {
            JsonObject version = find("versions", "device", p.get("device"));
            if (version == null) {
                return reply("40004", "没有该设备的版本信息");
            }
            JsonObject answer = reply(OK, "查询成功", null);
            answer.addProperty("version", str(version, "version"));
            answer.addProperty("versionDetail", str(version, "versionDetail"));
            answer.addProperty("filesize", String.format("%.1fKB", files.resolve(str(version, "file")).toFile().length() / 1024.0));
            answer.addProperty("fileUrl", base + "/files/" + str(version, "file"));
            return answer;
        } else if (op.equals("getClassmate")) {
            boolean ofBranch = "1".equals(p.get("type"));
            if (!ofBranch && tt == null) {
                return reply("40004", "课程不存在");
            }
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                boolean member = ofBranch ? str(u, "branchId").equals(str(user, "branchId")) && !str(u, "uid").equals(uid)
                        : holds(tt, "enrolled", str(u, "uid"));
                if (member) {
                    JsonObject item = copy(u, "userName", "company", "position", "introduce");
                    item.addProperty("avatar", abs(base, str(u, "avatar")));
                    item.addProperty("branchName", str(find("branches", "id", str(u, "branchId")), "branchName"));
                    list.add(item);
                }
            }
            return reply(OK, "查询成功", list);
        } else if (op.equals("getTeacher")) {
            for (JsonElement e : data.getAsJsonArray("teachers")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("avatar", abs(base, str(item, "avatar")));
                list.add(item);
            }
            return reply(OK, "查询成功", list);
        } else if (op.equals("getNotice")) {
            for (JsonElement e : data.getAsJsonArray("notices")) {
                JsonObject n = e.getAsJsonObject();
                boolean toUser = "1".equals(str(n, "type")) || str(n, "branchId").equals(str(user, "branchId"));
                if (str(n, "type").equals(p.get("type")) && toUser && !holds(n, "deletedBy", uid)) {
                    JsonObject item = copy(n, "id", "sendTitle", "sendTime", "sendContent");
                    item.addProperty("isRead", holds(n, "readBy", uid) ? 1 : 0);
                    list.add(item);
                }
            }
            return reply(OK, "查询成功", list);
        } else if (op.equals("updateStatusNotice")) {
            JsonObject n = find("notices", "id", p.get("noticeId"));
            String field = "1".equals(p.get("status")) ? "deletedBy" : "2".equals(p.get("status")) ? "readBy" : null;
            if (n == null || field == null) {
                return reply("40004", "通知不存在");
            }
            if (!holds(n, field, uid)) {
                n.getAsJsonArray(field).add(Integer.parseInt(uid));
            }
            return reply(OK, "操作成功");
        } else if (op.equals("getComment")) {
            for (JsonElement e : data.getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "ttId").equals(p.get("ttId"))) {
                    JsonObject author = find("users", "uid", str(c, "uid"));
                    JsonObject item = copy(c, "id", "content", "postTime");
                    item.addProperty("creatorId", c.get("uid").getAsInt());
                    item.addProperty("creatorName", str(author, "userName"));
                    item.addProperty("creatorAvatar", abs(base, str(author, "avatar")));
                    list.add(item);
                }
            }
            return reply(OK, "查询成功", list);
        } else if (op.equals("postComment")) {
            if (tt == null || empty(p.get("commentText"))) {
                return reply("40004", "评论内容不能为空");
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", nextId("comments", "id"));
            c.addProperty("ttId", tt.get("id").getAsInt());
            c.addProperty("uid", Integer.parseInt(uid));
            c.addProperty("content", p.get("commentText"));
            c.addProperty("postTime", now());
            data.getAsJsonArray("comments").add(c);
            return reply(OK, "评论成功");
        } else if (op.equals("deleteComment")) {
            JsonArray comments = data.getAsJsonArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                JsonObject c = comments.get(i).getAsJsonObject();
                if (str(c, "id").equals(p.get("commentId")) && str(c, "ttId").equals(p.get("ttId"))) {
                    if (!str(c, "uid").equals(uid)) {
                        return reply("40005", "只能删除自己的评论");
                    }
                    comments.remove(i);
                    return reply(OK, "删除成功");
                }
            }
            return reply("40004", "评论不存在");
        } else if (op.equals("getDoc")) {
            for (JsonElement e : data.getAsJsonArray("docs")) {
                JsonObject d = e.getAsJsonObject();
                if (str(d, "ttId").equals(p.get("ttId")) && str(d, "docType").equals(p.get("docType"))) {
                    JsonObject item = d.deepCopy();
                    item.addProperty("docPath", abs(base, str(d, "docPath")));
                    list.add(item);
                }
            }
            return reply(OK, "查询成功", list);
        } else if (op.equals("getSurvey")) {
            for (JsonElement e : data.getAsJsonArray("surveys")) {
                JsonObject s = e.getAsJsonObject();
                if (str(s, "ttId").equals(p.get("ttId"))) {
                    JsonObject item = copy(s, "sTitle", "createTimeStr");
                    item.addProperty("pageUrl", base + "/survey?id=" + str(s, "id"));
                    list.add(item);
                }
            }
            return reply(OK, "查询成功", list);
        } else if (op.equals("getDownloadCount")) {
            JsonObject d = find("docs", "id", p.get("docId"));
            if (d == null) {
                return reply("40004", "文档不存在");
            }
            d.addProperty("downNum", d.get("downNum").getAsInt() + 1);
            return reply(OK, "操作成功", d.get("downNum"));
        } else if (op.equals("getTimetable")) {
            for (JsonElement e : data.getAsJsonArray("timetables")) {
                JsonObject t = e.getAsJsonObject();
                // 日程 (ttType 1) is the member's own schedule: only the timetables they are enrolled in
                if (str(t, "ttType").equals(p.get("ttType")) && (!"1".equals(p.get("ttType")) || holds(t, "enrolled", uid))) {
                    JsonObject item = t.deepCopy();
                    for (String key : HIDDEN) {
                        item.remove(key);
                    }
                    item.addProperty("coverImage", abs(base, str(t, "coverImage")));
                    item.addProperty("enrollStatus", holds(t, "enrolled", uid) ? "1" : "0");
                    item.addProperty("signInStatus", holds(t, "signedIn", uid) ? "1" : "0");
                    item.addProperty("regCount", String.valueOf(t.getAsJsonArray("enrolled").size()));
                    item.addProperty("signCount", String.valueOf(t.getAsJsonArray("signedIn").size()));
                    list.add(item);
                }
            }
            return reply(OK, "查询成功", list);
        } else if (op.equals("updateEnrollment")) {
            if (tt == null) {
                return reply("40004", "课程不存在");
            }
            JsonArray enrolled = tt.getAsJsonArray("enrolled");
            if ("1".equals(p.get("status"))) {
                if (holds(tt, "enrolled", uid)) {
                    return reply("40006", "您已报名");
                }
                enrolled.add(Integer.parseInt(uid));
                return reply(OK, "报名成功");
            } else if ("2".equals(p.get("status"))) {
                if (!holds(tt, "enrolled", uid)) {
                    return reply("40007", "您尚未报名");
                }
                if (new Date().after(parse(str(tt, "cancelTimestr")))) {
                    return reply("40009", "已过取消报名时间，不能取消报名");
                }
                for (int i = enrolled.size() - 1; i >= 0; i--) {
                    if (enrolled.get(i).getAsString().equals(uid)) {
                        enrolled.remove(i);
                    }
                }
                return reply(OK, "取消报名成功");
            }
            return reply("40004", "请求参数错误");
        } else if (op.equals("updateSignIn")) {
            if (tt == null || !str(tt, "signKey").equals(p.get("key"))) {
                return reply("40008", "签到码无效");
            }
            if (!holds(tt, "enrolled", uid)) {
                return reply("40007", "您尚未报名");
            }
            if (!holds(tt, "signedIn", uid)) {
                tt.getAsJsonArray("signedIn").add(Integer.parseInt(uid));
            }
            return reply(OK, "签到成功");
        } else if (op.equals("getProduct")) {
            for (JsonElement e : data.getAsJsonArray("products")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                StringBuilder images = new StringBuilder();
                for (String image : str(item, "images").split(";")) {
                    images.append(images.length() > 0 ? ";" : "").append(abs(base, image));
                }
                item.addProperty("images", images.toString());
                item.addProperty("purchaseStatus", paidFor(uid, str(item, "id")) ? "2" : "1");
                list.add(item);
            }
            return reply(OK, "查询成功", list);
        } else if (op.equals("get_purchase")) {
            JsonObject product = find("products", "id", p.get("productId"));
            if (product == null) {
                return reply("40004", "商品不存在");
            }
            JsonObject order = new JsonObject();
            String number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + String.format("%04d", data.getAsJsonArray("orders").size() + 1);
            order.addProperty("orderNumber", number);
            order.addProperty("uid", Integer.parseInt(uid));
            order.addProperty("productId", product.get("id").getAsInt());
            order.add("productName", product.get("productName"));
            order.add("price", product.get("price"));
            order.add("years", product.get("years"));
            order.addProperty("productImage", str(product, "images").split(";")[0]);
            order.addProperty("paid", false);
            order.addProperty("payTimestr", "");
            data.getAsJsonArray("orders").add(order);
            JsonObject payInfo = new JsonObject();
            payInfo.addProperty("orderNumber", number);
            payInfo.addProperty("payUrl", base + "/pay?orderNumber=" + number);
            return reply(OK, "下单成功", payInfo);
        } else if (op.equals("getOrder")) {
            for (JsonElement e : data.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "uid").equals(uid)) {
                    JsonObject item = copy(o, "productName", "price", "years", "payTimestr");
                    item.addProperty("id", str(o, "orderNumber"));
                    item.addProperty("completeStatus", o.get("paid").getAsBoolean() ? "已支付" : "未支付");
                    item.addProperty("productImage", abs(base, str(o, "productImage")));
                    list.add(item);
                }
            }
            return reply(OK, "查询成功", list);
        } else if (op.equals("getUserInfo")) {
            JsonObject info = copy(user, "userName", "company", "position", "userAccount", "email", "gender", "introduce");
            info.addProperty("avatar", abs(base, str(user, "avatar")));
            info.addProperty("branchName", str(find("branches", "id", str(user, "branchId")), "branchName"));
            return reply(OK, "查询成功", info);
        } else if (op.equals("updateUserInfo")) {
            for (String key : new String[]{"userName", "company", "position", "email", "introduce"}) {
                if (p.containsKey(key)) {
                    user.addProperty(key, p.get(key));
                }
            }
            if ("1".equals(p.get("gender")) || "2".equals(p.get("gender"))) {
                user.addProperty("gender", Integer.parseInt(p.get("gender")));
            }
            return reply(OK, "保存成功");
        } else if (op.equals("updateUserAvatar")) {
            if (empty(p.get("avatar"))) {
                return reply("40004", "头像地址为空");
            }
            user.addProperty("avatar", p.get("avatar"));
            return reply(OK, "头像更新成功");
        }
        return reply("40004", "未知的接口");
    }

    /**
     * Saves the multipart part named "head" in the uploads folder.
     */
    private JsonObject upload(String type, byte[] body, String base) throws IOException {
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return reply("40004", "没有上传文件");
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"head\"")) {
                String name;
                synchronized (this) {
                    name = "head-" + (++uploadCount);
                }
                int fileName = headers.indexOf("filename=\"");
                String original = fileName < 0 ? "" : headers.substring(fileName + 10, headers.indexOf('"', fileName + 10));
                if (original.lastIndexOf('.') >= 0) {
                    name += original.substring(original.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
                }
                Files.write(uploads.resolve(name), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                return reply(OK, "上传成功", new JsonPrimitive(base + "/uploads/" + name));
            }
            start = next;
        }
        return reply("40004", "没有上传文件");
    }

    // ---- the SMS-code service ----

    private synchronized JsonObject sms(HttpExchange ex, Map<String, String> p, boolean send) {
        JsonObject settings = data.getAsJsonObject("settings");
        String nonce = ex.getRequestHeaders().getFirst("Nonce");
        String curTime = ex.getRequestHeaders().getFirst("CurTime");
        String expected = sha1(str(settings, "appSecret") + nonce + curTime);
        JsonObject answer = new JsonObject();
        if (!str(settings, "appKey").equals(ex.getRequestHeaders().getFirst("AppKey"))
                || nonce == null || curTime == null || !expected.equals(ex.getRequestHeaders().getFirst("CheckSum"))) {
            answer.addProperty("code", 414);
            answer.addProperty("msg", "checksum error");
            return answer;
        }
        String mobile = p.get("mobile");
        JsonObject codes = data.getAsJsonObject("smsCodes");
        if (empty(mobile)) {
            answer.addProperty("code", 414);
            answer.addProperty("msg", "missing mobile");
        } else if (send) {
            // Unlike the real SMS-code service, which texts the code to the mobile, this stub
            // sends no message at all. It only keeps the six-digit code under the mobile for
            // verifycode and returns it in obj.
            String code = String.format("%06d", random.nextInt(1000000));
            codes.addProperty(mobile, code);
            answer.addProperty("code", 200);
            answer.addProperty("msg", "success");
            answer.addProperty("obj", code);
        } else if (codes.has(mobile) && str(codes, mobile).equals(p.get("code"))) {
            answer.addProperty("code", 200);
            answer.addProperty("msg", "success");
        } else {
            answer.addProperty("code", 413);
            answer.addProperty("msg", "verify failed");
        }
        return answer;
    }

    // ---- pages and files ----

    private synchronized void page(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String html;
        if (path.equals("/survey")) {
            JsonObject survey = find("surveys", "id", p.get("id"));
            if (survey == null) {
                send(ex, 404, "text/html; charset=UTF-8", "<html><body>问卷不存在</body></html>");
                return;
            }
            html = "<h1>" + escape(str(survey, "sTitle")) + "</h1><p>问卷发布于 " + escape(str(survey, "createTimeStr")) + "</p>";
        } else {
            JsonObject order = find("orders", "orderNumber", p.get("orderNumber"));
            if (order == null) {
                send(ex, 404, "text/html; charset=UTF-8", "<html><body>订单不存在</body></html>");
                return;
            }
            String number = escape(str(order, "orderNumber"));
            String state = order.get("paid").getAsBoolean() ? "已支付" : "未支付";
            html = "<h1>订单支付</h1><p>订单号：" + number + "</p><p>商品：" + escape(str(order, "productName"))
                    + "</p><p>金额：￥" + str(order, "price") + "</p><p>状态：" + state + "</p>"
                    + "<p><a href=\"/notifyPayresult?payStatus=0&amp;orderNumber=" + number + "\">返回商城</a></p>";
        }
        send(ex, 200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"></head><body>" + html + "</body></html>");
    }

    private void file(HttpExchange ex, Path dir, String name) throws IOException {
        Path file = dir.resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        int from = 0;
        int to = bytes.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-\\d*");
        if (partial) {
            String[] bounds = range.substring(6).split("-", 2);
            from = Integer.parseInt(bounds[0]);
            to = bounds[1].isEmpty() ? to : Math.min(to, Integer.parseInt(bounds[1]));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        String lower = name.toLowerCase();
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, partial ? 206 : 200, lower.endsWith(".pdf") ? "application/pdf" : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream",
                Arrays.copyOfRange(bytes, from, to + 1));
    }

    // ---- helpers ----

    private static void json(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", answer.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Query parameters and, for a form post, the body's fields (body wins).
     */
    private static Map<String, String> params(HttpExchange ex, byte[] body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? new String(body, StandardCharsets.UTF_8) : "";
        for (String source : new String[]{ex.getRequestURI().getRawQuery(), form}) {
            if (source == null) {
                continue;
            }
            for (String pair : source.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static JsonObject reply(String code, String desc, JsonElement msgJson) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ResponseCode", code);
        answer.addProperty("ResponseDesc", desc);
        if (msgJson != null) {
            answer.add("msgJson", msgJson);
        }
        return answer;
    }

    private static JsonObject reply(String code, String desc) {
        return reply(code, desc, JsonNull.INSTANCE);
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject info = copy(user, "uid", "userName", "userAccount", "branchId");
        info.addProperty("branchName", str(find("branches", "id", str(user, "branchId")), "branchName"));
        return info;
    }

    private JsonObject find(String array, String key, String value) {
        if (value != null) {
            for (JsonElement e : data.getAsJsonArray(array)) {
                if (value.equals(str(e.getAsJsonObject(), key))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private int nextId(String array, String key) {
        int max = 0;
        for (JsonElement e : data.getAsJsonArray(array)) {
            max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    private boolean paidFor(String uid, String productId) {
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "uid").equals(uid) && str(o, "productId").equals(productId) && o.get("paid").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(JsonObject owner, String array, String uid) {
        for (JsonElement e : owner.getAsJsonArray(array)) {
            if (e.getAsString().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject copy(JsonObject source, String... keys) {
        JsonObject item = new JsonObject();
        for (String key : keys) {
            item.add(key, source.get(key).deepCopy());
        }
        return item;
    }

    /**
     * A member's value as text; "" for a missing member or object. Numbers stored as 1.0 read "1".
     */
    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() && e.getAsDouble() == Math.rint(e.getAsDouble())) {
            return String.valueOf(e.getAsLong());
        }
        return e.getAsString();
    }

    /**
     * Paths in the seed ("/files/x.png") become URLs on this server; full URLs stay.
     */
    private static String abs(String base, String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Date parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (ParseException e) {
            throw new IllegalStateException("bad time in seed: " + time, e);
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
