// Stand-in for the app's web backend (its PHP scripts under webservices/ and games/api/ and its image
// folders), which can't be had: one HTTPS server for all the app's host names, routing by path, state
// in memory starting from stubs/backend/seed.json. Plain JDK and org.json; runs inside the test JVM.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    interface Route { Object run(Map<String, String> p, Map<String, String> u) throws Exception; }

    static final Map<String, Route> routes = new HashMap<>();
    static final Map<String, List<Map<String, String>>> db = new HashMap<>();
    static final Random random = new Random();
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    static Map<String, String> config;
    static int ids = 1000;

    /** Starts the server once per JVM (the hook lives in the system properties, shared by Robolectric's class loaders). */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get("backend.markPaid") != null) return;
        load(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)));
        routes();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) { keys.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Backend::handle);
        server.start();
        System.getProperties().put("backend.markPaid", (Consumer<String>) Backend::paid);
    }

    /** Test-only: marks the user's unpaid orders paid, crediting the deposit wallet. */
    @SuppressWarnings("unchecked")
    public static void markPaid(String mobile) {
        ((Consumer<String>) System.getProperties().get("backend.markPaid")).accept(mobile);
    }

    static synchronized void paid(String mobile) {
        Map<String, String> u = one("users", "mobile", mobile);
        for (Map<String, String> o : find("orders", "mobile", mobile, "paid", "0")) {
            o.put("paid", "1");
            money(u, "deposit", n(o, "amount"), "1", "Added money (order #" + o.get("sn") + ")");
        }
    }

    static void load(JSONObject seed) throws JSONException {
        for (Iterator<String> tables = seed.keys(); tables.hasNext(); ) {
            String table = tables.next();
            JSONArray rows = seed.optJSONArray(table);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                Map<String, String> r = add(table);
                for (Iterator<String> k = rows.getJSONObject(i).keys(); k.hasNext(); ) {
                    String key = k.next(), v = rows.getJSONObject(i).getString(key);
                    r.put(key, v.matches("[+-]\\d+") ? "" + (now() + Long.parseLong(v)) : v);
                }
            }
        }
        config = t("config").get(0);
    }

    static void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        Object out;
        int status = 200;
        synchronized (Backend.class) {
            try {
                Route r = "1".equals(config.get("down")) ? null : routes.get(path); // tests' switch: no script answers
                if (r != null) {
                    Map<String, String> p = params(ex);
                    out = r.run(p, one("users", "mobile", String.valueOf(p.get("mobile"))));
                    if ("1".equals(config.get("system_error")) && out instanceof JSONObject) ((JSONObject) out).put("system_error", "1").put("error_msg", config.get("error_msg"));
                } else if (path.startsWith("/primary/") || path.startsWith("/studio/") || path.startsWith("/games/icons/") || path.lastIndexOf('/') == 0) {
                    out = PNG;
                } else {
                    out = "Not found";
                    status = 404;
                }
            } catch (Exception e) {
                e.printStackTrace();
                out = "Server error: " + e;
                status = 500;
            }
        }
        byte[] body = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png"
                : out instanceof JSONObject || out instanceof JSONArray ? "application/json; charset=utf-8"
                : path.endsWith("/pay.php") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** All params of a form-urlencoded or multipart (text parts only) POST. */
    static Map<String, String> params(HttpExchange ex) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) { raw = in.readAllBytes(); }
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        Map<String, String> p = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) continue;
                String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                p.put(part.substring(name + 6, part.indexOf('"', name + 6)), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    // ---- the route table ----

    static void on(String path, Route r) { routes.put(path, r); }

    /** A route that needs a known user (param mobile). */
    static void user(String path, Route r) { on(path, (p, u) -> u == null ? fail("User not found, please login again") : r.run(p, u)); }

    static void routes() {
        String ws = "/webservices/", ga = "/games/api/";
        // accounts and sessions
        on(ws + "signup.php", Backend::signup);
        on(ws + "login.php", (p, u) -> {
            if (u == null || !u.get("pass").equals(p.get("pass"))) return fail("Invalid mobile number or password");
            session(u, p);
            return json("success", "1", "msg", "Login successful", "code", u.get("code"), "username", u.get("username"), "profile_pic", u.get("profile_pic"));
        });
        // The code goes to the user's phone by SMS (kept as the user's "otp"), never in the reply.
        on(ws + "check_forgot.php", (p, u) -> {
            if (u == null) return fail("Mobile number is not registered");
            u.put("otp", String.format("%06d", random.nextInt(1000000)));
            return json("success", "1", "msg", "OTP sent");
        });
        user(ws + "resetpass.php", (p, u) -> {
            if (u.get("otp") == null || !u.get("otp").equals(p.get("otp"))) return fail("Enter Valid OTP");
            if (p.getOrDefault("pass", "").isEmpty()) return fail("Enter a new password");
            u.remove("otp");
            u.put("pass", p.get("pass"));
            return json("success", "1", "msg", "Password changed, please login");
        });
        on(ga + "homescreen.php", Backend::homescreen);
        on(ws + "getses.php", (p, u) -> {
            if (!p.containsKey("mobile")) {
                t("sessions").removeAll(find("sessions", "sn", p.get("sn")));
                return json("success", "1", "msg", "Device logged out successfully");
            }
            JSONArray a = new JSONArray();
            for (Map<String, String> s : find("sessions", "mobile", p.get("mobile"))) a.put(pick(s, "device", "sn", "created_at"));
            return a;
        });
        user(ws + "getprofile.php", (p, u) -> profile(u).put("success", "1"));
        user(ws + "updateuser.php", (p, u) -> {
            if (p.getOrDefault("username", "").trim().isEmpty()) return fail("Enter a username");
            for (String k : new String[]{"name", "email", "username"}) u.put(k, p.getOrDefault(k, ""));
            if (!"defaultpass".equals(p.get("pass"))) u.put("pass", p.get("pass"));
            if (!"Anonymous".equals(u.get("username")) && "0".equals(u.get("profile_pic"))) u.put("profile_pic", u.get("mobile") + ".png");
            return profile(u).put("success", "1").put("msg", "Profile updated successfully");
        });
        user(ws + "menu.php", (p, u) -> json("data", json("earner", earner(u), "username", u.get("username"), "profile_pic", u.get("profile_pic"))));
        // matches
        user(ws + "upcoming.php", (p, u) -> json("refer_code", u.get("code"), "data", matches(p.get("gid"), "upcoming", u)));
        user(ws + "live.php", (p, u) -> json("data", matches(p.get("gid"), "live", u)));
        user(ws + "result.php", (p, u) -> json("data", matches(p.get("gid"), "result", u)));
        user(ws + "info.php", Backend::info);
        user(ws + "join.php", Backend::join);
        user(ws + "cancel.php", Backend::cancel);
        on(ws + "resultdetail.php", Backend::resultdetail);
        user(ws + "mystats.php", (p, u) -> {
            JSONArray a = new JSONArray();
            for (Map<String, String> j : find("joins", "mobile", u.get("mobile"))) {
                Map<String, String> m = one("matches", "sn", j.get("mid"));
                int earn = 0;
                for (Map<String, String> r : find("results", "sn", m.get("sn"), "pubg", gamer(u, m.get("gid")))) earn += n(r, "earning");
                a.put(json("title", m.get("title"), "fee", n(j, "bonus") + n(j, "deposit") + n(j, "winning"), "earn", earn));
            }
            return a;
        });
        on(ws + "toplist.php", (p, u) -> {
            Map<String, Integer> e = earnings();
            List<String> names = new ArrayList<>(e.keySet());
            names.sort((a, b) -> e.get(b) - e.get(a));
            JSONArray a = new JSONArray();
            for (String name : names) a.put(json("rank", rank(e, e.get(name)), "pubg", name, "earning", e.get(name)));
            return a;
        });
        // channels
        user(ws + "subscribe.php", (p, u) -> {
            if (one("channels", "vid", p.get("vid")) == null) return fail("Channel not found");
            Map<String, String> s = one("subs", "vid", p.get("vid"), "mobile", u.get("mobile"));
            if (s != null) {
                t("subs").remove(s);
                return json("success", "2", "msg", "Unsubscribed");
            }
            add("subs", "vid", p.get("vid"), "mobile", u.get("mobile"));
            return json("success", "1", "msg", "Subscribed");
        });
        user(ws + "mysub.php", (p, u) -> {
            JSONArray a = new JSONArray();
            for (Map<String, String> s : find("subs", "mobile", u.get("mobile"))) {
                Map<String, String> c = one("channels", "vid", s.get("vid"));
                a.put(json("icon", c.get("icon"), "name", c.get("name"), "subcount", find("subs", "vid", c.get("vid")).size(), "issub", "2", "vid", c.get("vid")));
            }
            return json("data", a);
        });
        user(ws + "vendor_profile.php", Backend::vendor);
        user(ws + "rate_vendor.php", (p, u) -> {
            if (one("channels", "vid", p.get("id")) == null) return fail("Channel not found");
            float rating = Float.parseFloat(p.getOrDefault("rating", "0"));
            if (rating < 1 || rating > 5) return fail("Please give 1 to 5 stars");
            if (p.getOrDefault("review", "").trim().isEmpty()) return fail("Please write a review");
            Map<String, String> mine = one("reviews", "vid", p.get("id"), "mobile", u.get("mobile"));
            String msg = mine == null ? "Thanks for your feedback" : "Your feedback is updated";
            if (mine == null) mine = add("reviews", "vid", p.get("id"), "mobile", u.get("mobile"));
            mine.put("rating", "" + rating);
            mine.put("review", p.get("review"));
            return json("success", "1", "msg", msg);
        });
        // wallet
        user(ws + "wallet_balance.php", (p, u) -> wallets(pick(config, "paytm", "account", "upi", "s1", "s2", "s3"), u));
        user(ws + "wallet_withdraw.php", Backend::withdraw);
        user(ws + "wallet_history.php", (p, u) -> {
            JSONArray a = new JSONArray();
            for (Map<String, String> h : newest(find("history", "mobile", u.get("mobile"))))
                a.put(json("amount", h.get("amount"), "msg", h.get("msg"), "type", h.get("type"), "info", h.get("wallet") + " wallet",
                        "date", date(Long.parseLong(h.get("created_at"))), "closing", h.get("closing")));
            return wallets(json("history", a), u);
        });
        user(ws + "trans.php", (p, u) -> {
            JSONArray a = new JSONArray();
            for (Map<String, String> h : newest(find("history", "mobile", u.get("mobile"))))
                a.put(json("type", h.get("type"), "reason", h.get("msg"), "amount", h.get("amount"), "closing", h.get("closing"), "created_at", h.get("created_at")));
            return a;
        });
        on(ws + "pay.php", Backend::pay);
        user(ws + "spin.php", (p, u) -> {
            String day = LocalDate.now().toString();
            if (one("spins", "mobile", u.get("mobile"), "day", day) != null) return fail("You have already used today's spin");
            int prize = new int[]{1, 2, 5, 10, 20, 50}[random.nextInt(6)];
            add("spins", "mobile", u.get("mobile"), "day", day, "prize", "" + prize);
            money(u, "bonus", prize, "1", "Spin reward");
            return json("success", "1", "msg", "You won " + prize + " ₹", "prize", prize, "bonus", u.get("bonus"));
        });
        // referrals
        user(ws + "mycode.php", (p, u) -> u.get("code"));
        on(ws + "myref.php", (p, u) -> {
            JSONArray a = new JSONArray();
            for (Map<String, String> r : find("users", "refer", p.get("code")))
                a.put(json("username", r.get("username"), "name", r.get("name"), "refer_match", find("joins", "mobile", r.get("mobile")).size()));
            return a;
        });
        // gamer profile change requests
        user(ws + "upload.php", (p, u) -> request(p, u, "username"));
        user(ws + "cid.php", (p, u) -> request(p, u, "cid"));
        user(ws + "addrank.php", (p, u) -> request(p, u, "level"));
        user(ws + "userreq.php", (p, u) -> requests(u, "username", "username"));
        user(ws + "cidreq.php", (p, u) -> requests(u, "cid", "cid"));
        user(ws + "rankreq.php", (p, u) -> requests(u, "level", "username"));
        user(ws + "gameprofile.php", (p, u) -> {
            JSONArray a = new JSONArray();
            for (Map<String, String> g : t("games"))
                a.put(json("gid", g.get("id"), "username", approved(u, g.get("id"), "username"), "cid", approved(u, g.get("id"), "cid"), "level", approved(u, g.get("id"), "level")));
            return a;
        });
        // polls
        user(ws + "poll.php", (p, u) -> {
            JSONArray a = new JSONArray();
            for (Map<String, String> q : t("polls")) {
                List<Map<String, String>> answers = find("answers", "sn", q.get("sn"));
                Map<String, String> mine = one("answers", "sn", q.get("sn"), "mobile", u.get("mobile"));
                JSONObject o = pick(q, "question", "o1", "o2", "o3", "o4", "sn").put("a", mine == null ? "99" : mine.get("an"));
                for (int i = 1; i <= 4; i++)
                    o.put("p" + i, q.get("o" + i).isEmpty() ? "" : "" + (answers.isEmpty() ? 0 : 100 * find("answers", "sn", q.get("sn"), "an", "" + i).size() / answers.size()));
                a.put(o);
            }
            return a;
        });
        user(ws + "ans.php", (p, u) -> {
            Map<String, String> q = one("polls", "sn", p.get("sn"));
            int an = num(p.get("an"));
            if (q == null || an < 1 || an > 4 || q.get("o" + an).isEmpty()) return "Invalid answer";
            if (one("answers", "sn", p.get("sn"), "mobile", u.get("mobile")) != null) return "You already answered this question";
            add("answers", "sn", p.get("sn"), "mobile", u.get("mobile"), "an", "" + an);
            return "done";
        });
        // tournaments
        user(ga + "tournaments.php", (p, u) -> {
            JSONArray a = new JSONArray();
            for (Map<String, String> t : find("tournaments", "gid", p.get("gid")))
                a.put(json("mid", t.get("mid"), "date", date(Long.parseLong(t.get("starttime"))), "pool", t.get("pool"), "joined", find("tjoins", "mid", t.get("mid")).size(),
                        "fee", t.get("entryfee"), "isjoin", one("tjoins", "mid", t.get("mid"), "mobile", u.get("mobile")) == null ? "0" : "1", "bonus", t.get("bonusfee"), "status", tourStatus(t)));
            return json("data", a);
        });
        user(ga + "getTournament.php", (p, u) -> one("tournaments", "mid", p.get("mid")) == null ? fail("Tournament not found") : tournament(one("tournaments", "mid", p.get("mid")), u));
        user(ga + "joinTour.php", Backend::joinTour);
    }

    // ---- accounts ----

    static Object signup(Map<String, String> p, Map<String, String> u) throws Exception {
        String refer = p.getOrDefault("refer", "").trim();
        Map<String, String> referrer = one("users", "code", refer);
        if (u != null) return fail("Mobile number already registered");
        if (!refer.isEmpty() && referrer == null) return fail("Invalid referral code");
        u = add("users", "mobile", p.get("mobile"), "pass", p.get("pass"), "username", "Anonymous", "name", "", "email", "", "profile_pic", "0",
                "code", "PX" + (++ids), "refer", refer, "deposit", "0", "winning", "0", "bonus", "0");
        if (referrer != null) money(u, "bonus", 10, "1", "Sign up bonus");
        session(u, p);
        return json("success", "1", "msg", "Registered successfully", "code", u.get("code"));
    }

    /** A session keyed by the device's FCM token: a new login on that token replaces the old one. */
    static void session(Map<String, String> u, Map<String, String> p) {
        t("sessions").removeAll(find("sessions", "token", p.get("session")));
        add("sessions", "sn", "" + (++ids), "mobile", u.get("mobile"), "token", p.get("session"), "device", p.getOrDefault("device", ""), "created_at", "" + now());
    }

    static Object homescreen(Map<String, String> p, Map<String, String> u) throws Exception {
        boolean update = num(config.get("version")) > num(p.get("ver"));
        JSONObject o = json("contact_number", config.get("contact_number"), "update", "" + update);
        if (update) return o.put("log", config.get("log")).put("link", config.get("link"));
        if ("0".equals(p.get("mobile"))) return o.put("session", "1");
        if (u == null || one("sessions", "token", p.get("session"), "mobile", p.get("mobile")) == null)
            return o.put("session", "0").put("sesmsg", "You are logged out from this device, please login again");
        JSONArray notices = new JSONArray(), games = new JSONArray();
        for (Map<String, String> n : t("notices")) if (num(n.get("sn")) > num(p.get("lastNotice"))) notices.put(pick(n, "text", "time", "link", "sn"));
        for (Map<String, String> g : t("games")) games.put(pick(g, "name", "icon", "id", "description", "playable"));
        o.put("session", "1").put("code", u.get("code")).put("username", u.get("username")).put("profile_pic", u.get("profile_pic"));
        return wallets(o, u).put("notice", notices).put("games", games);
    }

    static JSONObject profile(Map<String, String> u) throws JSONException {
        String pubg = "";
        for (Map<String, String> g : t("games")) if (pubg.isEmpty()) pubg = approved(u, g.get("id"), "username");
        return json("email", u.get("email"), "name", u.get("name"), "pubg", pubg, "username", u.get("username"), "refcode", u.get("code"), "profile_pic", u.get("profile_pic"));
    }

    // ---- matches ----

    static String state(Map<String, String> m) {
        return "1".equals(m.get("result")) ? "result" : Long.parseLong(m.get("time")) <= now() ? "live" : "upcoming";
    }

    static JSONArray matches(String gid, String state, Map<String, String> u) throws JSONException {
        JSONArray a = new JSONArray();
        for (Map<String, String> m : find("matches", "gid", gid)) if (state(m).equals(state)) a.put(match(m, u));
        return a;
    }

    /** One match as the lists and the detail read it; room id and password only to its players from 10 minutes before the start. */
    static JSONObject match(Map<String, String> m, Map<String, String> u) throws JSONException {
        JSONObject o = pick(m, "sn", "matchid", "title", "image", "type", "map", "version", "win", "perkill", "entryfee", "time", "maxplayer",
                "minlevel", "bonus", "terms", "vid", "canreason", "isreason");
        boolean joined = one("joins", "mid", m.get("sn"), "mobile", u.get("mobile")) != null;
        boolean room = joined && Long.parseLong(m.get("time")) - now() <= 600;
        o.put("isjoin", "" + joined).put("joined", "" + find("joins", "mid", m.get("sn")).size()).put("isofficial", "0".equals(m.get("vid")) ? "0" : "1")
                .put("userid", room ? m.get("userid") : "").put("pass", room ? m.get("pass") : "");
        Map<String, String> c = one("channels", "vid", m.get("vid"));
        if (c != null) o.put("icon", c.get("icon")).put("name", c.get("name")).put("subcount", "" + find("subs", "vid", c.get("vid")).size())
                .put("issub", one("subs", "vid", c.get("vid"), "mobile", u.get("mobile")) == null ? "1" : "2");
        return o;
    }

    static Object info(Map<String, String> p, Map<String, String> u) throws Exception {
        Map<String, String> m = one("matches", "sn", p.get("sn"));
        if (m == null) return fail("Match not found");
        StringBuilder players = new StringBuilder();
        JSONArray playerss = new JSONArray();
        for (Map<String, String> j : find("joins", "mid", m.get("sn"))) {
            Map<String, String> player = one("users", "mobile", j.get("mobile"));
            String name = gamer(player, m.get("gid"));
            players.append(players.length() == 0 ? "" : "<br>").append(name);
            playerss.put(json("name", name, "title", earner(player)));
        }
        JSONObject data = match(m, u).put("vendor", m.get("vid")).put("players", players.length() == 0 ? "No players joined yet" : players.toString())
                .put("playerss", playerss)
                .put("about", "1".equals(p.get("cache")) ? "" : m.get("about"));
        return json("deposit", u.get("deposit"), "winning", u.get("winning"), "bonus_bal", u.get("bonus"), "entryfee", m.get("entryfee"), "bonus", m.get("bonus"), "data", data);
    }

    /** Join: the server's checks and replies, then the debit and the recorded split. */
    static Object join(Map<String, String> p, Map<String, String> u) throws Exception {
        Map<String, String> m = one("matches", "sn", p.get("id"));
        if (m == null || !state(m).equals("upcoming")) return fail("Booking is closed for this match");
        String sn = m.get("sn"), mobile = u.get("mobile");
        if (one("joins", "mid", sn, "mobile", mobile) != null) return fail("You have already joined this match");
        if (find("joins", "mid", sn).size() >= n(m, "maxplayer")) return fail("Match is full");
        if (approved(u, m.get("gid"), "username").isEmpty()) return json("success", "2", "msg", "Please add your game username in gamer profile");
        if (Math.max(0, num(approved(u, m.get("gid"), "level"))) < n(m, "minlevel")) return fail("You don't have required level for the match");
        if (m.get("type").equalsIgnoreCase("solo")) {
            int team = 0;
            for (Map<String, String> j : find("joins", "mobile", mobile)) if (!one("matches", "sn", j.get("mid")).get("type").equalsIgnoreCase("solo")) team++;
            if (team < 5) return json("success", "4", "msg", "Minimum 5 matches must be played in duo or Squad to play solo match");
        }
        int b = num(p.get("bonus")), d = num(p.get("deposit")), w = num(p.get("winning"));
        if (b < 0 || d < 0 || w < 0 || b + d + w != n(m, "entryfee") || b > n(m, "bonus")) return fail("The entry fee split doesn't match this match, please try again");
        if (b > n(u, "bonus") || d > n(u, "deposit") || w > n(u, "winning")) return json("success", "3", "msg", "Not enough balance");
        pay(u, b, d, w, "Joined match #" + sn);
        add("joins", "mid", sn, "mobile", mobile, "bonus", "" + b, "deposit", "" + d, "winning", "" + w);
        return json("success", "1", "msg", "Joined successfully", "deposit", u.get("deposit"), "winning", u.get("winning"), "bonus", u.get("bonus"));
    }

    static Object cancel(Map<String, String> p, Map<String, String> u) throws Exception {
        Map<String, String> j = one("joins", "mid", p.get("mid"), "mobile", u.get("mobile"));
        if (j == null) return fail("You have not joined this match");
        if (!state(one("matches", "sn", j.get("mid"))).equals("upcoming")) return fail("The match has started, it can't be cancelled");
        for (String wallet : new String[]{"bonus", "deposit", "winning"}) money(u, wallet, n(j, wallet), "1", "Refund for match #" + j.get("mid"));
        t("joins").remove(j);
        return json("success", "1", "msg", "Joining cancelled, entry fee refunded");
    }

    static Object resultdetail(Map<String, String> p, Map<String, String> u) throws Exception {
        Map<String, String> m = one("matches", "sn", p.get("sn"));
        if (m == null) return fail("Match not found");
        List<Map<String, String>> rows = find("results", "sn", m.get("sn"));
        rows.sort((a, b) -> n(a, "rank") - n(b, "rank"));
        Map<String, Integer> e = earnings();
        JSONArray all = new JSONArray(), winner = new JSONArray();
        for (Map<String, String> r : rows) {
            JSONObject o = pick(r, "rank", "pubg", "earning", "kills").put("title", "" + rank(e, e.get(r.get("pubg"))));
            all.put(o);
            if (r.get("rank").equals("1")) winner.put(o);
        }
        return json("annouce", m.get("annouce"), "win", m.get("win"), "perkill", m.get("perkill"), "fee", m.get("entryfee"), "title", m.get("title"),
                "matchid", m.get("matchid"), "time", m.get("time"), "all", all, "winner", winner);
    }

    /** Prize money per game username, from the published results. */
    static Map<String, Integer> earnings() {
        Map<String, Integer> e = new HashMap<>();
        for (Map<String, String> r : t("results")) e.merge(r.get("pubg"), n(r, "earning"), Integer::sum);
        return e;
    }

    static int rank(Map<String, Integer> e, int mine) {
        int r = 1;
        for (int v : e.values()) if (v > mine) r++;
        return r;
    }

    /** The user's earner rank: the best of their approved game usernames. */
    static int earner(Map<String, String> u) {
        Map<String, Integer> e = earnings();
        int best = 0;
        for (Map<String, String> g : t("games")) best = Math.max(best, e.getOrDefault(approved(u, g.get("id"), "username"), 0));
        return rank(e, best);
    }

    // ---- channels ----

    static Object vendor(Map<String, String> p, Map<String, String> u) throws Exception {
        Map<String, String> c = one("channels", "vid", p.get("id"));
        if (c == null) return fail("Channel not found");
        List<Map<String, String>> rs = find("reviews", "vid", c.get("vid"));
        JSONArray reviews = new JSONArray();
        float sum = 0;
        for (Map<String, String> r : rs) {
            Map<String, String> by = r.get("mobile").isEmpty() ? r : one("users", "mobile", r.get("mobile"));
            reviews.put(json("profile_pic", by.get("profile_pic"), "username", by.get("username"), "review", r.get("review"), "rating", r.get("rating")));
            sum += Float.parseFloat(r.get("rating"));
        }
        Map<String, String> mine = one("reviews", "vid", c.get("vid"), "mobile", u.get("mobile"));
        JSONObject o = json("nickname", c.get("name"), "count", find("subs", "vid", c.get("vid")).size(), "reviewcount", rs.size(),
                "rating", String.format(Locale.US, "%.1f", rs.isEmpty() ? 0 : sum / rs.size()), "profile", c.get("icon"), "whatsapp", c.get("whatsapp"),
                "telegram", c.get("telegram"), "email", c.get("email"), "myfeedback", mine == null ? "0" : "1", "reviews", reviews);
        return mine == null ? o : o.put("myreview", mine.get("review")).put("myrating", mine.get("rating"));
    }

    // ---- wallet ----

    static Object withdraw(Map<String, String> p, Map<String, String> u) throws Exception {
        String type = p.getOrDefault("type", "");
        int money = num(p.get("money"));
        if (!Arrays.asList("paytm", "upi", "bank").contains(type)) return fail("Choose a withdraw method");
        if (money < 20) return fail("Minimum withdraw amount is 20 ₹");
        if (money > n(u, "winning")) return fail("You can withdraw only your winning cash");
        money(u, "winning", money, "2", "Withdraw request (" + type + ")");
        add("withdrawals", "sn", "" + (++ids), "mobile", u.get("mobile"), "money", "" + money, "type", type, "paytm", p.getOrDefault("paytm", ""),
                "acno", p.getOrDefault("acno", ""), "ifsc", p.getOrDefault("ifsc", ""), "bank", p.getOrDefault("bank", ""), "holder", p.getOrDefault("holder", ""), "status", "0");
        return wallets(json("success", "1", "msg", "Withdraw request received"), u);
    }

    /** The payment page the WebView posts to: records an unpaid order; only Backend.markPaid pays it. */
    static Object pay(Map<String, String> p, Map<String, String> u) {
        int amount = num(p.get("amount"));
        if (u == null || amount <= 0) return "<html><body><h3>Invalid payment request</h3></body></html>";
        String sn = "" + (++ids);
        add("orders", "sn", sn, "mobile", u.get("mobile"), "amount", "" + amount, "server", p.getOrDefault("server", ""), "paid", "0");
        return "<html><body><h3>Order #" + sn + "</h3><p>Amount: " + amount + " ₹</p><p>Payment pending</p></body></html>";
    }

    static JSONObject wallets(JSONObject o, Map<String, String> u) throws JSONException {
        return o.put("deposit", u.get("deposit")).put("winning", u.get("winning")).put("bonus", u.get("bonus"))
                .put("total", "" + (n(u, "deposit") + n(u, "winning") + n(u, "bonus")));
    }

    /** Changes one wallet and writes its history row (type "1" credit, "2" debit) with the closing balance. */
    static void money(Map<String, String> u, String wallet, int amount, String type, String msg) {
        if (amount == 0) return;
        int closing = n(u, wallet) + (type.equals("1") ? amount : -amount);
        u.put(wallet, "" + closing);
        add("history", "mobile", u.get("mobile"), "wallet", wallet, "type", type, "amount", "" + amount, "msg", msg, "closing", "" + closing, "created_at", "" + now());
    }

    static void pay(Map<String, String> u, int bonus, int deposit, int winning, String msg) {
        money(u, "bonus", bonus, "2", msg);
        money(u, "deposit", deposit, "2", msg);
        money(u, "winning", winning, "2", msg);
    }

    // ---- gamer profile change requests ----

    static Object request(Map<String, String> p, Map<String, String> u, String kind) throws Exception {
        String gid = p.get("gid"), value = p.getOrDefault("username", "").trim();
        if (one("games", "id", gid) == null) return fail("Choose a game first");
        if (value.isEmpty()) return fail("Enter a value");
        if (kind.equals("cid") && (value.length() < 5 || value.length() > 15)) return fail("Character id must have 5 to 15 characters");
        if (kind.equals("level") && num(value) < 0) return fail("Level must be a number");
        boolean pending = gid.equals("12345678");
        add("requests", "kind", kind, "mobile", u.get("mobile"), "gid", gid, "value", value, "status", pending ? "0" : "2", "reason", pending ? "Waiting for review" : "Approved");
        return json("success", "1", "msg", pending ? "Your request is submitted, it will be reviewed soon" : "Your request is approved");
    }

    static JSONArray requests(Map<String, String> u, String kind, String key) throws JSONException {
        JSONArray a = new JSONArray();
        for (Map<String, String> r : newest(find("requests", "kind", kind, "mobile", u.get("mobile")))) a.put(json(key, r.get("value"), "status", r.get("status"), "reason", r.get("reason")));
        return a;
    }

    /** The latest approved value of a kind of request for a game, or "". */
    static String approved(Map<String, String> u, String gid, String kind) {
        String v = "";
        for (Map<String, String> r : find("requests", "kind", kind, "mobile", u.get("mobile"), "gid", gid, "status", "2")) v = r.get("value");
        return v;
    }

    /** The name a user plays a game under: the approved game username, else the app username. */
    static String gamer(Map<String, String> u, String gid) {
        String name = approved(u, gid, "username");
        return name.isEmpty() ? u.get("username") : name;
    }

    // ---- tournaments ----

    static String tourStatus(Map<String, String> t) {
        long now = now();
        return now < Long.parseLong(t.get("starttime")) ? "Starts soon" : now < Long.parseLong(t.get("endtime")) ? "Play" : "Ended";
    }

    static JSONObject tournament(Map<String, String> t, Map<String, String> u) throws JSONException {
        long now = now(), start = Long.parseLong(t.get("starttime")), end = Long.parseLong(t.get("endtime"));
        List<Map<String, String>> joins = find("tjoins", "mid", t.get("mid"));
        joins.sort((a, b) -> n(b, "score") - n(a, "score"));
        JSONArray players = new JSONArray();
        for (Map<String, String> j : joins) players.put(json("name", one("users", "mobile", j.get("mobile")).get("username"), "score", j.get("score"), "user", j.get("mobile")));
        return wallets(json("entryfee", t.get("entryfee"), "bonusfee", t.get("bonusfee"), "time", date(start), "pool", t.get("pool"), "users", joins.size(),
                "about", t.get("about"), "players", players, "starttime", start, "endtime", end, "url", t.get("url"), "status", tourStatus(t),
                "myjoin", one("tjoins", "mid", t.get("mid"), "mobile", u.get("mobile")) == null ? "0" : "1", "sec", now < start ? start - now : now < end ? end - now : -1), u);
    }

    static Object joinTour(Map<String, String> p, Map<String, String> u) throws Exception {
        Map<String, String> t = one("tournaments", "mid", p.get("mid"));
        if (t == null || now() >= Long.parseLong(t.get("endtime"))) return fail("Tournament ended");
        if (one("tjoins", "mid", t.get("mid"), "mobile", u.get("mobile")) != null) return fail("You have already joined this tournament");
        int b = num(p.get("bonus")), d = num(p.get("deposit")), w = num(p.get("winning"));
        if (b < 0 || d < 0 || w < 0 || b + d + w != n(t, "entryfee") || b > n(t, "bonusfee")) return fail("The entry fee split doesn't match this tournament");
        if (b > n(u, "bonus") || d > n(u, "deposit") || w > n(u, "winning")) return fail("Not enough balance");
        pay(u, b, d, w, "Joined tournament #" + t.get("mid"));
        add("tjoins", "mid", t.get("mid"), "mobile", u.get("mobile"), "bonus", "" + b, "deposit", "" + d, "winning", "" + w, "score", "0");
        return tournament(t, u);
    }

    // ---- tables and json helpers ----

    /** A table's rows; tests also use it to add rows that no endpoint of the app writes (published results). */
    public static List<Map<String, String>> t(String table) { return db.computeIfAbsent(table, k -> new ArrayList<>()); }

    static Map<String, String> add(String table, String... kv) {
        Map<String, String> r = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        t(table).add(r);
        return r;
    }

    /** The rows of a table whose columns equal the given values. */
    static List<Map<String, String>> find(String table, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        rows:
        for (Map<String, String> r : t(table)) {
            for (int i = 0; i < kv.length; i += 2) if (!String.valueOf(r.get(kv[i])).equals(kv[i + 1])) continue rows;
            out.add(r);
        }
        return out;
    }

    static List<Map<String, String>> newest(List<Map<String, String>> rows) {
        Collections.reverse(rows);
        return rows;
    }

    /** The first such row; tests also use it to set their case up (a user's wallets, the config's version). */
    public static Map<String, String> one(String table, String... kv) {
        List<Map<String, String>> l = find(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    static int n(Map<String, String> r, String key) { return Integer.parseInt(r.get(key)); }

    /** A request's integer param, or -1. */
    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; }
    }

    /** A JSON object of strings (nested arrays and objects kept). */
    static JSONObject json(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] instanceof JSONArray || kv[i + 1] instanceof JSONObject ? kv[i + 1] : String.valueOf(kv[i + 1]));
        return o;
    }

    static JSONObject pick(Map<String, String> r, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, r.getOrDefault(k, ""));
        return o;
    }

    static JSONObject fail(String msg) throws JSONException { return json("success", "0", "msg", msg); }

    static long now() { return Instant.now().getEpochSecond(); }

    static String date(long seconds) { return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(new Date(seconds * 1000)); }
}
