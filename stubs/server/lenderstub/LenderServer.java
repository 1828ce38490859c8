// Stand-in for the lender's server, which cannot be had here: a small HTTP server on this machine
// answering every call that APIManager makes, from in-memory state seeded by seed.json beside it.
// Its payment page is a billing stand-in: it shows what is due and answers unpaid; only a test's
// own call (repay, renew) settles a loan.
package lenderstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

/**
 * Every request goes through handle: img/ paths get a drawn PNG, cert and pay get an HTML page,
 * and every other name goes to call, which answers the JSON envelope of result, message and data.
 * call checks names in three rounds. First come names anyone may call. Next come names that need
 * the token's user, or else result 0, 请先登录. Last come names that need that user's loan named by
 * LoanId, or else 借款不存在. Tests change state through seed, setStatus and pay, and they read loans
 * directly.
 */
public class LenderServer {

    public static final int PORT = 18765;
    static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /**
     * Statuses 1 to 3 lie between AUDIT and PASSED. active treats any status up to PASSED as an
     * open loan, so only REPAID and CANCELLED close one.
     */
    static final int AUDIT = 0, PASSED = 4, REPAID = 5, CANCELLED = 6;
    private static LenderServer instance;

    /**
     * Each reply reads the seed afresh, so a test that edits it changes the next answer, and the
     * edit lasts for the rest of the process.
     */
    public final JSONObject seed;
    final Map<String, JSONObject> users = new HashMap<>();
    /**
     * Each login adds a token and none is ever removed, so a user's earlier tokens stay valid.
     */
    final Map<String, JSONObject> tokens = new HashMap<>();
    /**
     * A loan's ID is its index plus one, which setStatus and pay rely on through loans.get(id -
     * 1).
     */
    public final List<JSONObject> loans = new ArrayList<>();

    /** Starts the server once for this process and returns it. */
    public static synchronized LenderServer start() throws Exception {
        // The null check runs under the class lock, so only the first call creates the server and
        // binds the port; later calls get the same instance.
        if (instance == null) {
            instance = new LenderServer();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            // One context on / takes every path; with no executor set, HttpServer handles requests
            // one at a time on its own thread.
            server.createContext("/", instance::handle);
            server.start();
        }
        return instance;
    }

    LenderServer() throws Exception {
        // The path is relative, so the process must run from the project root.
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/lenderstub/seed.json")), StandardCharsets.UTF_8));
        for (Object u : seed.getJSONArray("users")) {
            JSONObject user = (JSONObject) u;
            // Each seeded user starts with no item certified.
            user.put("certs", new JSONObject());
            users.put(user.getString("mobile"), user);
        }
    }

    void handle(HttpExchange exchange) {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Query and body are read as one form; a body key overrides a query key of the same
            // name because it is put later.
            Map<String, String> p = form((query == null ? "" : query) + "&" + body);
            // The path without its leading slash names the call, so /user_login becomes
            // user_login.
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] out;
            String type = "application/json; charset=utf-8";
            // The same lock guards setStatus and pay, so a test's change never interleaves with a
            // reply.
            synchronized (this) {
                if (name.startsWith("img/")) {
                    out = image(name);
                    type = "image/png";
                } else if (name.equals("cert") || name.equals("pay")) {
                    out = page(name, p, exchange.getRequestMethod().equals("POST")).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    out = call(name, p, tokens.get(p.get("token"))).toJSONString().getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Splits on & and on the first =, and URL-decodes the values. A pair with no = or with an
     * empty key is skipped, and a repeated key keeps its last value. For example,
     * "Money=500&Days=7" gives Money "500" and Days "7".
     */
    static Map<String, String> form(String text) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    static JSONObject reply(int result, String message, Object data) {
        // Ordered, so the keys come out as result, message, data.
        JSONObject r = new JSONObject(true);
        r.put("result", result);
        r.put("message", message);
        r.put("data", data);
        return r;
    }

    static JSONObject ok(Object data) {
        return reply(1, "成功", data);
    }

    JSONObject call(String name, Map<String, String> p, JSONObject user) {
        switch (name) {
            case "user_login":
                return login(p.get("Mobile"), p.get("Password"));
            case "getNoticeInfo":
                // These names need no token; they read only the seed or the request.
                return ok(new JSONObject().fluentPut("Notifi", seed.get("notice")).fluentPut("IsNotifi", seed.get("isNotifi")));
            case "tool_showDui":
                return ok(seed.get("showDui"));
            case "tool_Advertising":
                // Type 1 gives img/ad1.png, which image draws like any other name.
                return ok(new JSONObject().fluentPut("ImgUrl", BASE + "img/ad" + p.get("Type") + ".png"));
            case "cert_CertSetInfo":
                return ok(new JSONObject().fluentPut("BiBei", certs(true, p)).fluentPut("KeXuan", certs(false, p)));
            case "load_getLoanInfo":
                return ok(values("amounts", "Money"));
            case "load_getTermInfo":
                return ok(values("terms", "Num"));
            case "loan_RenewSetInfo":
                // num throws on a value that isn't a number, and handle answers that with a 500.
                return ok(quote(num(p, "Money"), num(p, "Days")));
            case "loan_SetInfo":
                return ok(new JSONObject().fluentPut("ServiceCost", seed.get("serviceCost")));
        }
        if (user == null) {
            return reply(0, "请先登录", null);
        }
        // Both lookups run before the switches below, whatever the name; active is the user's
        // first open loan.
        JSONObject loan = loan(user, p);
        JSONObject active = active(user);
        switch (name) {
            case "user_InviteList":
                // A user with no invites, such as one made at login, gets an empty list.
                return ok(user.getOrDefault("invites", new JSONArray()));
            case "tool_MemberQuota":
                return ok(seed.getString("quota"));
            case "cert_CertStatus":
                return ok(new JSONObject().fluentPut("Items", user.get("certs")));
            case "cert_youdun":
                // An identity check is refused while a loan is open; a Result of T certifies item
                // 1, and any other value fails.
                if (active != null) {
                    return reply(0, "您有未处理完的订单，信息不能修改!", null);
                }
                if (!"T".equals(p.get("Result"))) {
                    return reply(0, "身份认证未通过", null);
                }
                user.getJSONObject("certs").put("1", 1);
                return reply(1, "身份认证成功", null);
            case "loan_applyLoanStatus":
                // With no open loan the status is -1 and the ID is 0.
                return ok(new JSONObject().fluentPut("LoanStatus", active == null ? -1 : active.get("LoanStatus"))
                        .fluentPut("ID", active == null ? 0 : active.get("ID")).fluentPut("QQUrl", seed.get("kefu")));
            case "loan_ApplyLoan":
                return apply(user, active, num(p, "Money"), num(p, "Days"));
            case "loan_MyLoanList":
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject l : loans) {
                    // Users are compared by identity, which holds because users keeps one object
                    // per mobile; inserting at 0 puts the newest loan first.
                    if (l.get("user") == user) {
                        mine.add(0, row(l));
                    }
                }
                return ok(mine);
        }
        if (loan == null) {
            return reply(0, "借款不存在", null);
        }
        switch (name) {
            case "loan_CancelLoan":
                // Only a loan under audit can be cancelled.
                if (loan.getIntValue("LoanStatus") != AUDIT) {
                    return reply(0, "该借款不能取消", null);
                }
                loan.put("LoanStatus", CANCELLED);
                return reply(1, "已取消借款", null);
            case "loan_MyApplyLoan":
                return ok(repayment(loan));
            case "loan_xu_RenewSetInfo":
                // A renewal is quoted on the loan's own money for the days asked, and the New
                // fields repeat the same fees. For example, 1000 for 14 days gives 30 + 20 + 14,
                // so CommonCash is 1064.
                JSONObject q = quote(loan.getIntValue("Money"), num(p, "Days"));
                return ok(q.fluentPut("Renew", loan.getIntValue("Money") * seed.getFloatValue("renewRate"))
                        .fluentPut("Newapplyfee", q.get("Applyfee")).fluentPut("Newuserfee", q.get("Userfee"))
                        .fluentPut("Newinterest", q.get("Interest")));
            case "loan_RepaymentLoan":
                if (loan.getIntValue("LoanStatus") != PASSED) {
                    return reply(0, "该借款不在还款中", null);
                }
                // The token is carried into the page URL, so page can find the user again.
                return ok(new JSONObject().fluentPut("Url", BASE + "pay?LoanId=" + loan.get("ID") + "&Type=" + p.get("Type")
                        + "&Days=" + p.get("Days") + "&token=" + p.get("token")));
        }
        return reply(0, "未知接口 " + name, null);
    }

    public JSONObject login(String mobile, String password) {
        // An unknown mobile is registered on the spot with the given password and gets IsNew 1; a
        // known mobile must match its password.
        JSONObject user = users.get(mobile);
        int isNew = 0;
        if (user == null) {
            user = new JSONObject().fluentPut("mobile", mobile).fluentPut("password", password).fluentPut("certs", new JSONObject());
            users.put(mobile, user);
            isNew = 1;
        } else if (!user.getString("password").equals(password)) {
            return reply(0, "密码错误", null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return ok(new JSONObject().fluentPut("Token", token).fluentPut("IsNew", isNew));
    }

    JSONObject apply(JSONObject user, JSONObject active, int money, int days) {
        // Checks run in this order: an open loan, then the amount and term against the quota and
        // the seeded lists, then each required item certified.
        if (active != null) {
            return reply(0, "您有未处理完的订单", null);
        }
        if (money > seed.getIntValue("quota") || !seed.getJSONArray("amounts").contains(money) || !seed.getJSONArray("terms").contains(days)) {
            return reply(0, "借款金额或期限不可选", null);
        }
        // Only the IDs are read here, so an empty form stands in for the token.
        for (Object c : certs(true, new HashMap<>())) {
            if (user.getJSONObject("certs").getIntValue(((JSONObject) c).getString("ID")) != 1) {
                return reply(0, "请先完成必备认证", null);
            }
        }
        // The ID is the count plus one, so the first loan is 1. LoanTime and BackTime stay empty
        // until setStatus lends the loan.
        JSONObject loan = new JSONObject().fluentPut("ID", loans.size() + 1).fluentPut("user", user).fluentPut("LoanType", 0)
                .fluentPut("Money", money).fluentPut("Days", days).fluentPut("LoanStatus", AUDIT)
                .fluentPut("ApplyTime", date(0)).fluentPut("LoanTime", "").fluentPut("BackTime", "");
        loans.add(loan);
        return reply(1, "申请成功，请耐心等待审核", null);
    }

    JSONObject active(JSONObject user) {
        // The first match in creation order wins.
        for (JSONObject l : loans) {
            if (l.get("user") == user && l.getIntValue("LoanStatus") <= PASSED) {
                return l;
            }
        }
        return null;
    }

    List<JSONObject> certs(boolean required, Map<String, String> p) {
        List<JSONObject> list = new ArrayList<>();
        for (Object c : seed.getJSONArray("certs")) {
            JSONObject cert = (JSONObject) c;
            if (cert.getBooleanValue("Required") == required) {
                // Status is always 0 here; which items are done comes from cert_CertStatus. A
                // missing token is written into Url as the text null.
                list.add(new JSONObject().fluentPut("ID", cert.get("ID")).fluentPut("Name", cert.get("Name")).fluentPut("Des", cert.get("Des"))
                        .fluentPut("Pic", BASE + "img/pass.png").fluentPut("NoPic", BASE + "img/todo.png")
                        .fluentPut("Url", BASE + "cert?ID=" + cert.get("ID") + "&token=" + p.get("token")).fluentPut("Status", 0));
            }
        }
        return list;
    }

    List<JSONObject> values(String key, String field) {
        List<JSONObject> list = new ArrayList<>();
        // Wraps each seed value in an object under field; a missing key throws, and handle turns
        // that into a 500.
        for (Object v : seed.getJSONArray(key)) {
            list.add(new JSONObject().fluentPut(field, v));
        }
        return list;
    }

    JSONObject quote(int money, int days) {
        // The fees scale with money, and the interest also with days. In the tests, 1500 for 14
        // days gives 45 + 30 + 21, and 1000 for 14 days gives 30 + 20 + 14.
        float applyfee = money * seed.getFloatValue("applyfeeRate");
        float userfee = money * seed.getFloatValue("userfeeRate");
        float interest = money * seed.getFloatValue("interestRate") * days;
        return new JSONObject().fluentPut("Applyfee", applyfee).fluentPut("Userfee", userfee).fluentPut("Interest", interest)
                .fluentPut("CommonCash", money + applyfee + userfee + interest);
    }

    /** What a lent loan owes now: its fees and, past its due date, a fine for each day late. */
    JSONObject repayment(JSONObject loan) {
        int money = loan.getIntValue("Money");
        JSONObject q = quote(money, loan.getIntValue("Days"));
        // BackTime is parsed by its date part alone, giving midnight of the due day. Two days
        // after the due date, now minus that is 2 days plus some hours, which toDays floors to 2.
        // A loan not yet lent (empty BackTime) or not yet due gets no fine, because max clamps the
        // negative count to 0.
        long late = loan.getString("BackTime").isEmpty() ? 0
                : TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - parse(loan.getString("BackTime")).getTime());
        // The fine is charged per day late on the principal; in the tests, 1000 two days late
        // gives 20.00.
        float fine = Math.max(0, late) * money * seed.getFloatValue("fineRate");
        return new JSONObject().fluentPut("CommonCash", q.getFloatValue("CommonCash") + fine).fluentPut("AdoptBackTime", loan.get("BackTime"))
                .fluentPut("AdoptMoney", money).fluentPut("AdoptApplyfee", q.get("Applyfee")).fluentPut("AdoptUserfee", q.get("Userfee"))
                .fluentPut("AdoptInterest", q.get("Interest")).fluentPut("CoMoney", 0).fluentPut("FinePayable", fine);
    }

    JSONObject row(JSONObject loan) {
        // LoanNo is JK plus 100000 plus the ID, so ID 3 gives JK100003; BackM is what repayment
        // says is owed now, to two decimals.
        return new JSONObject().fluentPut("ID", loan.get("ID")).fluentPut("LoanType", loan.get("LoanType"))
                .fluentPut("ApplyTime", loan.get("ApplyTime")).fluentPut("LoanNo", "JK" + (100000 + loan.getIntValue("ID")))
                .fluentPut("BackM", String.format("%.2f", repayment(loan).getFloatValue("CommonCash")))
                .fluentPut("ApplyDay", loan.get("Days")).fluentPut("LoanTime", loan.get("LoanTime"))
                .fluentPut("BackTime", loan.get("BackTime")).fluentPut("LoanStatus", loan.get("LoanStatus"));
    }

    /** The certification page of an item, whose form completes it, and the payment page. */
    String page(String name, Map<String, String> p, boolean post) {
        JSONObject user = tokens.get(p.get("token"));
        // Without a token that names a user, both pages answer 请先登录.
        if (user == null) {
            return "<p>请先登录</p>";
        }
        if (name.equals("cert")) {
            // The form has no action, so it posts back to this cert URL with ID and token, and
            // that POST marks the item done.
            if (post) {
                user.getJSONObject("certs").put(p.get("ID"), 1);
                return "<p>认证完成</p>";
            }
            return "<form method='post'><input type='hidden' name='ID' value='" + p.get("ID") + "'><input type='hidden' name='token' value='"
                    + p.get("token") + "'><button>提交认证</button></form>";
        }
        JSONObject loan = loan(user, p);
        return loan == null ? "<p>借款不存在</p>" : "<p>应付 " + repayment(loan).getString("CommonCash") + " 元</p><p>未支付</p>";
    }

    /** The user's loan that the LoanId field names, or null. */
    JSONObject loan(JSONObject user, Map<String, String> p) {
        for (JSONObject l : loans) {
            // A missing LoanId gives 0, which matches no loan because IDs start at 1.
            if (l.get("user") == user && l.getIntValue("ID") == num(p, "LoanId")) {
                return l;
            }
        }
        return null;
    }

    byte[] image(String name) throws Exception {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(name.contains("pass") ? new Color(0x28B37A) : name.contains("todo") ? Color.GRAY : new Color(0x4A90D9));
        g.fillRect(0, 0, 64, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static int num(Map<String, String> p, String key) {
        // A missing key gives 0; text that isn't a number throws NumberFormatException.
        return p.containsKey(key) ? Integer.parseInt(p.get(key)) : 0;
    }

    static String date(int days) {
        Calendar ca = Calendar.getInstance();
        ca.add(Calendar.DATE, days);
        // The result includes the time of day; parse reads back only the date part.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ca.getTime());
    }

    static Date parse(String date) {
        try {
            // SimpleDateFormat.parse(String) stops after the date and ignores the rest, so full
            // date-time text parses to that day's midnight.
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // The lender's own steps, which no app call makes; tests call them.

    /** The lender moves a loan on; PASSED lends it, due in dueInDays (negative when overdue). */
    public synchronized void setStatus(int loanId, int status, int dueInDays) {
        // An unknown ID throws IndexOutOfBoundsException, which reaches the calling test.
        JSONObject loan = loans.get(loanId - 1);
        loan.put("LoanStatus", status);
        if (status == PASSED) {
            // LoanTime is set Days before the due date, so the span matches the term. For example,
            // Days 14 and dueInDays 3 put LoanTime 11 days ago and BackTime 3 days ahead. Other
            // statuses leave both dates unchanged.
            loan.put("LoanTime", date(dueInDays - loan.getIntValue("Days")));
            loan.put("BackTime", date(dueInDays));
        }
    }

    /** A payment made on the payment page: a repayment closes the loan, a renewal moves its due date. */
    public synchronized void pay(int loanId, int renewDays) {
        JSONObject loan = loans.get(loanId - 1);
        // 0 means a repayment. Any other value renews the loan for that many days from today and
        // sets LoanType 1, so pay(id, 14) makes the loan due 14 days from now.
        if (renewDays == 0) {
            loan.put("LoanStatus", REPAID);
        } else {
            loan.put("LoanType", 1);
            loan.put("Days", renewDays);
            loan.put("LoanTime", date(0));
            loan.put("BackTime", date(renewDays));
        }
    }
}
