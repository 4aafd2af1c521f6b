// Stand-in for the app's backend (HTTPS and HTTP): every endpoint and mode the app calls, answered from the Store
// in the shapes the app parses (plain text where it reads text, JSON with string scalars elsewhere), plus the web
// pages its WebViews open, the session relay, the metadata files and the image/video hosts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Http.Bytes;
import standin.Http.Html;
import standin.Http.Part;
import standin.Http.Redirect;
import standin.Http.Req;

import static standin.Store.dec;
import static standin.Store.now;
import static standin.Store.num;
import static standin.Store.s;

@SuppressWarnings("unchecked")
public final class Backend implements HttpHandler {
    interface H { Object go(Req r, Map<String, Object> me) throws Exception; }

    private final Store st;
    private final Map<String, H> routes = new HashMap<>();
    /** Called when an event goes on or off air, so the lobby tells its clients. */
    Runnable onAirChanged = () -> { };
    /** Sends a line to the players of an event's channel (by event id); false when the channel is not open. */
    java.util.function.BiPredicate<String, String> toChannel = (id, line) -> false;

    Backend(Store st) { this.st = st; routes(); }

    private void on(String file, String modes, H h) { for (String m : modes.split(",")) routes.put(file + "|" + m, h); }

    // ---------------------------------------------------------------- dispatch

    @Override
    public void handle(HttpExchange x) {
        try {
            Req r = new Req(x, st);
            Object out;
            try {
                synchronized (st) { out = dispatch(r); }
            } catch (NoSession e) {
                out = m("header", "ERR", "content", "invalidkey");
            }
            Http.send(x, out);
        } catch (Throwable e) {
            e.printStackTrace();
            try { Http.send(x, new Html(500, "error: " + e)); } catch (Exception ignored) { }
        } finally {
            x.close();
        }
    }

    private Object dispatch(Req r) throws Exception {
        String path = r.path, file = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith("/meta_app.gt") || path.endsWith("/meta_bonihani.gt")) return st.obj("meta");
        if (path.equals("/_chat")) return relay(r);
        if (file.equals("cafe_post.photo.php") || file.equals("cafe_post.vote.php")) return image(r.p("fname"));
        if (file.matches("(?i).+\\.(png|jpe?g|gif)")) return image(file);
        if (file.matches("(?i).+\\.(mp4|m3u8)")) return new Bytes("video/mp4", st.files.getOrDefault(file, Media.MP4));
        if (path.startsWith("/gt/cafe/attach/")) {
            String name = path.substring(16);
            byte[] b = st.files.get(name);
            Object text = st.obj("attachments").get(name);
            return b != null ? new Bytes("application/octet-stream", b) : text == null ? null : new Bytes("text/plain; charset=utf-8", text.toString().getBytes("UTF-8"));
        }
        H h = routes.get(file + "|" + r.mode());
        if (h == null) h = routes.get(file + "|*");
        if (h != null) return h.go(r, r.me());
        return page(r, file);
    }

    private Object image(String name) {
        byte[] b = st.files.get(name);
        if (b == null && name.contains("_thumb.")) b = st.files.get(name.replace("_thumb.", "."));
        return new Bytes(b != null && !name.toLowerCase().endsWith(".png") ? "image/jpeg" : "image/png", b != null ? b : Media.PNG);
    }

    /** `/_chat?web=auth=Cx<gSession>,url=<target>`: checks the session and redirects to the target. */
    private Object relay(Req r) throws Exception {
        String web = java.net.URLDecoder.decode(r.rawQuery == null ? "" : r.rawQuery.replaceFirst("^web=", ""), "UTF-8");
        int u = web.indexOf(",url=");
        String auth = u < 0 ? web : web.substring(0, u), url = u < 0 ? "/" : web.substring(u + 5);
        String gs = auth.startsWith("auth=Cx") ? auth.substring(7) : "";
        if (st.session(gs) == null) return new Html(403, html("Session expired", "<p>Please sign in again.</p>" + btn("Close", "GTApp.closeByWeb()")));
        if (!url.startsWith("http")) url = "https://" + r.host + (url.startsWith("/") ? "" : "/") + url;
        return new Redirect(url, "COBEE_AUTH=Cx" + gs + "; Path=/");
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> hd(String header) { return m("header", header); }

    static Map<String, Object> ok() { return hd("OK"); }

    static Map<String, Object> err(String content) { return m("header", "ERR", "content", content); }

    static Map<String, Object> copy(Map<String, Object> row) { return new LinkedHashMap<>(row); }

    static <T> List<T> page(List<T> all, String page, String limit) {
        int l = (int) (num(limit) > 0 ? num(limit) : 20), p = (int) Math.max(1, num(page));
        int from = Math.min(all.size(), (p - 1) * l);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + l)));
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
        l.sort(Comparator.comparingLong((Map<String, Object> a) -> num(s(a, "wdate"))).reversed());
        return l;
    }

    private String saveFile(Part f, String prefix) {
        String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : ".jpg";
        String name = prefix + st.token(6) + ext;
        st.files.put(name, f.data);
        return name;
    }

    private static String dims(byte[] data) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (img != null) return img.getWidth() + ":" + img.getHeight();
        } catch (Throwable ignored) { }
        return "640:480";
    }

    /** A request that needs a signed-in member came without a valid session. */
    static final class NoSession extends RuntimeException { }

    private Map<String, Object> need(Map<String, Object> me) {
        if (me == null) throw new NoSession();
        return me;
    }

    // ---------------------------------------------------------------- rows as the app reads them

    /** A camp member row (CampMember), with the member's code, nickname and phone. */
    Map<String, Object> cmRow(Map<String, Object> cm) {
        Map<String, Object> mem = st.member(s(cm, "uid")), row = copy(cm);
        row.put("ucode", s(mem, "code"));
        row.put("uname", s(mem, "uname"));
        row.put("phone", s(mem, "phone"));
        if (s(row, "cafe_uname").isEmpty()) row.put("cafe_uname", s(mem, "uname"));
        for (String k : new String[]{"del_flag", "admin_flag"}) row.putIfAbsent(k, "0");
        for (String k : new String[]{"push_post", "push_comment", "push_member", "push_owner", "push_event"}) row.putIfAbsent(k, "1");
        row.putIfAbsent("open_phone", "1");
        row.putIfAbsent("status_message", "");
        return row;
    }

    Map<String, Object> myCm(String campNo, Map<String, Object> me) {
        return me == null ? null : st.oneWhere("camp_members", "cafe_no", campNo, "uid", s(me, "email"));
    }

    /** The camp (Camp), with the member count and my membership as `user`. */
    Map<String, Object> campRow(Map<String, Object> c, Map<String, Object> me) {
        Map<String, Object> row = copy(c);
        row.put("u_cnt", String.valueOf(st.where("camp_members", "cafe_no", s(c, "no"), "state", "2").size()));
        row.put("camp_host", s(c, "url"));
        Map<String, Object> cm = myCm(s(c, "no"), me);
        row.put("state", cm != null ? s(cm, "state") : "");
        row.put("user", cm != null ? cmRow(cm) : m("no", "", "uid", s(me, "email"), "state", "", "phone", s(me, "phone"), "uname", s(me, "uname"),
                "cafe_uname", s(me, "uname"), "ucode", s(me, "code"), "del_flag", "0", "open_phone", "1", "push_post", "0", "push_comment", "0",
                "push_member", "0", "push_owner", "0", "push_event", "0", "admin_flag", "0"));
        return row;
    }

    /** A post (CampPost) with the counts, my like and the writer's camp profile. */
    Map<String, Object> postRow(Map<String, Object> p, Map<String, Object> me) {
        Map<String, Object> row = copy(p), c = st.one("camps", "no", s(p, "cafe_no"));
        String no = s(p, "no");
        row.put("comment_cnt", String.valueOf(st.where("comments", "post_no", no, "admin_flag", "0").size()));
        row.put("emotion_cnt", String.valueOf(st.where("emotions", "post_no", no, "state", "1").size()));
        row.put("emotion", me != null && !st.where("emotions", "post_no", no, "state", "1", "uid", s(me, "email")).isEmpty() ? "1" : "0");
        row.put("vote_cnt", String.valueOf(st.where("ballots", "post_no", no).size()));
        row.put("apply_cnt", String.valueOf(st.where("applies", "post_no", no).size()));
        Map<String, Object> w = st.oneWhere("camp_members", "cafe_no", s(p, "cafe_no"), "uid", s(p, "writer")), mem = st.member(s(p, "writer"));
        row.put("uname", s(mem, "uname"));
        row.put("ucode", s(mem, "code"));
        row.put("phone", s(mem, "phone"));
        row.put("cafe_uname", w != null && !s(w, "cafe_uname").isEmpty() ? s(w, "cafe_uname") : s(mem, "uname"));
        row.put("open_phone", w != null ? s(w, "open_phone") : "1");
        row.put("cafe_user_no", s(w, "no"));
        row.put("cafe_name", s(c, "name"));
        row.put("camp_host", s(c, "url"));
        return row;
    }

    /** An event (Event / SimpleEvent) with the camp's name and my nickname in that camp. */
    Map<String, Object> eventRow(Map<String, Object> e, Map<String, Object> me) {
        Map<String, Object> row = copy(e), c = st.one("camps", "no", s(e, "cafe_no"));
        row.put("writer", s(e, "owner"));
        row.put("uname", "");
        row.put("cafe_name", s(c, "name"));
        row.put("cafe_uname", s(myCm(s(e, "cafe_no"), me), "cafe_uname"));
        row.put("comment_cnt", String.valueOf(st.where("board", "room_no", s(e, "no")).size()));
        if (row.get("teams") instanceof List) {
            List<Object> teams = new ArrayList<>();
            for (Object t : (List<Object>) row.get("teams")) { Map<String, Object> tm = copy((Map<String, Object>) t); tm.remove("password"); teams.add(tm); }
            row.put("teams", teams);
        }
        row.remove("password");
        row.put("password", s(e, "password"));
        return row;
    }

    List<Object> eventRows(List<Map<String, Object>> l, Map<String, Object> me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : l) out.add(eventRow(e, me));
        return out;
    }

    Map<String, Object> commentRow(Map<String, Object> c) {
        Map<String, Object> row = copy(c), mem = st.member(s(c, "uid")), post = st.one("posts", "no", s(c, "post_no"));
        Map<String, Object> cm = post == null ? null : st.oneWhere("camp_members", "cafe_no", s(post, "cafe_no"), "uid", s(c, "uid"));
        row.put("uname", s(mem, "uname"));
        row.put("ucode", s(mem, "code"));
        row.put("phone", s(mem, "phone"));
        row.put("cafe_uname", cm != null ? s(cm, "cafe_uname") : s(mem, "uname"));
        row.put("open_phone", cm != null ? s(cm, "open_phone") : "1");
        return row;
    }

    Map<String, Object> quizsetRow(Map<String, Object> q) {
        Map<String, Object> row = copy(q);
        row.put("owner_nick", s(st.member(s(q, "owner")), "uname"));
        row.put("quizzes", String.valueOf(st.where("quizzes", "qset_no", s(q, "no")).size()));
        row.put("count", row.get("quizzes"));
        return row;
    }

    /** The quizzes of a set, in the set's quiz_order. */
    List<Map<String, Object>> quizzesOf(String qsetNo) {
        List<Map<String, Object>> l = st.where("quizzes", "qset_no", qsetNo);
        Map<String, Object> qs = st.one("quizsets", "no", qsetNo);
        List<String> order = java.util.Arrays.asList(s(qs, "quiz_order").split(","));
        l.sort(Comparator.comparingInt((Map<String, Object> q) -> order.indexOf(s(q, "no")) < 0 ? 999 : order.indexOf(s(q, "no")))
                .thenComparingLong(q -> num(s(q, "no"))));
        return l;
    }

    boolean isManager(String campNo, Map<String, Object> me) {
        Map<String, Object> c = st.one("camps", "no", campNo), cm = myCm(campNo, me);
        return me != null && (s(c, "owner").equals(s(me, "email")) || cm != null && s(cm, "admin_flag").equals("1"));
    }

    void heartLog(Map<String, Object> me, String type, String sub, int amount) {
        me.put("heart", String.valueOf(num(s(me, "heart")) + (type.equals("save") ? amount : -amount)));
        st.add("hearts", "ucode", s(me, "code"), "type", type, "sub_type", sub, "amount", String.valueOf(amount));
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        account();
        camps();
        posts();
        events();
        quizzes();
        hearts();
    }

    private void account() {
        on("login.php", "*", (r, me) -> {
            String id = r.p.containsKey("email") ? r.p("email").toLowerCase() : r.p("phone");
            Map<String, Object> mem = r.p.containsKey("email") ? st.member(id) : byPhone(id);
            if (mem == null || !s(mem, "pw").equals(r.p("pw"))) return "LOGERR;account";
            String gt = st.setting("host") + ";" + st.setting("gt_port") + ";tcp";
            if (!s(mem, "guardian_agree").equals("1") && age(s(mem, "birthday")) < 14)
                return "LOGERR;guardian\t:guardian_err\nROOMNO;;" + gt;
            String gs = st.token(12);
            st.sessions.put(gs, s(mem, "email"));
            String phone = s(mem, "phone");
            return "LOGOK;" + gs + ":" + s(mem, "no") + ";" + s(mem, "email") + ":" + phone + ":" + s(mem, "code") + ";" + s(mem, "uname")
                    + ";" + s(mem, "zipcode") + ";" + s(mem, "birthday") + ":" + s(mem, "gender") + (s(mem, "blood").isEmpty() ? "" : "," + s(mem, "blood"))
                    + "\nROOMNO;AK" + gs + ";" + gt + (phone.isEmpty() ? "\t:nouid" : "");
        });
        on("auth.php", "campWrite_auth", (r, me) -> {
            String phone = s(need(me), "phone");
            return hd(phone.isEmpty() || phone.contains("_") ? "ERR:AUTH" : "OK");
        });
        String uu = "uuser.action_sobang.php";
        on(uu, "updateLogin", (r, me) -> {
            Map<String, Object> mem = st.member(r.p("uid").toLowerCase());
            if (mem == null || !s(mem, "pw").equals(r.p("pw"))) return "ERR";
            if (!r.p("birthday").isEmpty()) mem.put("birthday", r.p("birthday"));
            if (!r.p("guardian_agree").isEmpty()) mem.put("guardian_agree", r.p("guardian_agree"));
            return "OK";
        });
        on(uu, "getJoinType", (r, me) -> {
            Map<String, Object> mem = st.member(r.p("uid").toLowerCase());
            return mem == null ? hd("NODATA") : m("header", "FINDOK", "content", s(mem, "join_type"));
        });
        on(uu, "ucheck", (r, me) -> me != null ? ok() : m("header", "ERR", "content", "invalidkey"));
        on(uu, "chk_duplicate", (r, me) -> st.member(r.p("uid").toLowerCase()) != null ? "FINDOK" : "NODATA");
        on(uu, "single_ranking", (r, me) -> {
            List<Map<String, Object>> all = new ArrayList<>(st.t("members"));
            all.removeIf(x -> num(s(x, "single_count")) == 0);
            all.sort(Comparator.comparingLong((Map<String, Object> x) -> num(s(x, "single_point"))).reversed());
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> x : page(all, "1", r.p("limit")))
                list.add(m("uname", s(x, "uname"), "ucode", s(x, "code"), "single_point", s(x, "single_point"), "single_count", s(x, "single_count")));
            double rank = all.indexOf(me) + 1;
            return m("header", "OK", "content", m("me", m("point", (double) num(s(need(me), "single_point")), "rank", rank == 0 ? all.size() + 1.0 : rank), "list", list));
        });
        on(uu, "add_single_point", (r, me) -> {
            need(me).put("single_point", String.valueOf(num(s(me, "single_point")) + num(r.p("point"))));
            me.put("single_count", String.valueOf(num(s(me, "single_count")) + 1));
            return ok();
        });
        on(uu, "newAssociateMember", (r, me) -> {
            String email = r.p("email").toLowerCase(), phone = r.p("phone");
            if (!email.isEmpty() && st.member(email) != null) return err("EMAIL_EXIST");
            Map<String, Object> holder = phone.isEmpty() ? null : byPhone(phone);
            // A phone that is taken joins only after it got PHONE_EXIST and was verified again (checkAuthCode): it moves over.
            if (holder != null && !"verified".equals(st.authCodes.remove("exist:" + s(holder, "email")))) {
                st.authCodes.put("exist:" + s(holder, "email"), "asked");
                return err("PHONE_EXIST");
            }
            String sent = st.authCodes.get(phone);
            if (!phone.isEmpty() && !r.p("authCode").isEmpty() && sent != null && !sent.equals(r.p("authCode"))) return err("WRONG_CODE");
            String id = email.isEmpty() ? phone : email;
            if (holder != null) holder.put("phone", "");
            st.add("members", "email", id, "phone", phone, "pw", r.p("pw"), "uname", r.p("uname"), "code", "U" + st.token(3).toUpperCase(),
                    "zipcode", "", "birthday", r.p("birthday"), "gender", "", "blood", "", "join_type", r.p("join_type"),
                    "guardian_agree", r.p("guardian_agree"), "heart", "0", "coin", "0", "push_all", "1", "single_point", "0", "single_count", "0",
                    "invited", "0", "photo", "", "locale", r.p("locale"));
            return m("header", "OK", "content", id + ":" + r.p("pw"));
        });
        on(uu, "UPDATE", (r, me) -> {
            Map<String, Object> mem = st.session(r.p("gsession"));
            if (mem == null) mem = st.member(r.p("email").toLowerCase());
            if (mem == null || !s(mem, "pw").equals(r.p("cpw"))) return hd("PWERR");
            if (r.p.containsKey("pw")) {
                if (!r.p("pw").equals(r.p("repw")) || r.p("pw").isEmpty()) return hd("PWNOTMATCH");
                mem.put("pw", r.p("pw"));
            }
            if (r.p.containsKey("phone")) {
                Map<String, Object> other = byPhone(r.p("phone"));
                if (other != null && other != mem) return m("header", "ERR", "content", "PHONE_EXIST");
                mem.put("phone", r.p("phone"));
            }
            for (String[] k : new String[][]{{"czipcode", "zipcode"}, {"birthday", "birthday"}, {"gender", "gender"}, {"blood", "blood"},
                    {"uname", "uname"}, {"guardian_agree", "guardian_agree"}, {"newLocale", "locale"}})
                if (!r.p(k[0]).isEmpty()) mem.put(k[1], r.p(k[0]));
            return m("header", "SETOK", "czipcode", s(mem, "zipcode"));
        });
        on(uu, "changeToMembership", (r, me) -> {
            Map<String, Object> mem = st.session(r.p("gsession"));
            if (mem == null || !s(mem, "pw").equals(r.p("pw"))) return hd("PWERR");
            String ne = r.p("newEmail").toLowerCase();
            if (st.member(ne) != null) return err("EMAIL_EXIST");
            if (!r.p("newPw").equals(r.p("newRepw"))) return err("PWNOTMATCH");
            for (Map<String, Object> cm : st.where("camp_members", "uid", s(mem, "email"))) cm.put("uid", ne);
            mem.put("email", ne);
            mem.put("pw", r.p("newPw"));
            st.sessions.put(r.p("gsession"), ne);
            return ok();
        });
        on(uu, "pushConf", (r, me) -> { need(me).put("push_all", r.p("val")); return m("header", "OK", "push_all", r.p("val")); });
        on(uu, "userInfo", (r, me) -> {
            Map<String, Object> mem = st.member(r.p("uid").toLowerCase());
            return mem == null ? hd("NODATA") : m("header", "OK", "push_all", s(mem, "push_all"), "uname", s(mem, "uname"), "ucode", s(mem, "code"));
        });
        String dev = "dev.action_sobang.php";
        on(dev, "regist", (r, me) -> { need(me).put("token", r.p("token")); return ok(); });
        on(dev, "sendAuthCode", (r, me) -> { st.authCodes.put(r.p("phone"), st.setting("sms_code")); return "OK"; });
        on(dev, "checkAuthCode", (r, me) -> {
            String sent = st.authCodes.get(r.p("phone"));
            Map<String, Object> holder = byPhone(r.p("phone"));
            if (sent != null && sent.equals(r.p("authCode")) && holder != null) st.authCodes.replace("exist:" + s(holder, "email"), "asked", "verified");
            return hd(sent == null ? "TIME_OVER" : sent.equals(r.p("authCode")) ? "SUCCESS" : "WRONG_CODE");
        });
        on("user_ext.action.php", "photoUp", (r, me) -> {
            Part f = r.file("profilePhoto");
            if (f == null) return "ERR";
            String code = s(need(me), "code"), dir = code.substring(0, Math.min(2, code.length()));
            st.files.put("gt_" + code + ".jpg", f.data);
            st.files.put("thumb_" + code + ".jpg", f.data);
            me.put("photo", "/gt/data/image/profile/" + dir + "/gt_" + code + ".jpg");
            return "OK";
        });
        on("user_ext.action.php", "photoDel", (r, me) -> {
            st.files.remove("gt_" + s(need(me), "code") + ".jpg");
            st.files.remove("thumb_" + s(me, "code") + ".jpg");
            me.put("photo", "");
            return "OK";
        });
        on("user_urm.php", "URM", (r, me) -> {
            Map<String, Object> mem = st.session(r.p("gsession")) != null ? st.session(r.p("gsession")) : me;
            if (mem == null || !s(mem, "pw").equals(r.p("cpw"))) return m("header", "ERR", "reason", "password");
            String email = s(mem, "email");
            if (st.one("camps", "owner", email) != null) return m("header", "ERR", "reason", "cafe_owner");
            st.t("camp_members").removeIf(cm -> s(cm, "uid").equals(email));
            st.t("members").remove(mem);
            st.sessions.values().removeIf(v -> v.equals(email));
            return hd("RMOK");
        });
        String zip = "zipcode_center.php";
        on(zip, "find_zipname", (r, me) -> {
            Map<String, Object> z = st.one("zipcodes", "zipcode", r.p("zipcode"));
            return z == null ? hd("NOTFOUND") : m("header", "FIND_ZIPNAME_OK", "ret",
                    m("sido", s(z, "sido"), "sigungu", s(z, "sigungu"), "eupmyeondong", s(z, "eupmyeondong"), "locale", s(z, "locale")));
        });
        on(zip, "hasLocalAddress", (r, me) -> hd(st.one("zipcodes", "locale", r.p("locale")) != null ? "OK" : "NODATA"));
        on(zip, "find", (r, me) -> {
            List<Object> ret = new ArrayList<>();
            String t = r.p("text").toLowerCase();
            for (Map<String, Object> z : st.t("zipcodes"))
                if ((s(z, "sido") + " " + s(z, "sigungu") + " " + s(z, "eupmyeondong") + " " + s(z, "zipcode")).toLowerCase().contains(t))
                    ret.add(m("zipcode", s(z, "zipcode"), "sido", s(z, "sido"), "sigungu", s(z, "sigungu"), "eupmyeondong", s(z, "eupmyeondong")));
            return ret.isEmpty() ? hd("NOTFOUND") : m("header", "FIND_OK", "ret", ret);
        });
        on("clause.action.php", "clause", (r, me) -> m("header", "OK", "content", st.obj("clause")));
        on("debug.action.php", "network_debug", (r, me) -> ok());
        on("pop_notice.action.php", "recentLists,list", (r, me) -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> n : st.where("notices", "use", "1")) if (num(s(n, "ldate")) == 0 || num(s(n, "ldate")) > num(now())) l.add(copy(n));
            return newestFirst(l);
        });
        on("app_main.action.php", "main", (r, me) -> {
            need(me);
            List<Object> camps = new ArrayList<>(), premiumCamps = new ArrayList<>(), alarm = new ArrayList<>();
            List<Map<String, Object>> events = new ArrayList<>(), premium = new ArrayList<>();
            for (Map<String, Object> c : st.t("camps")) {
                Map<String, Object> cm = myCm(s(c, "no"), me);
                if (cm != null && s(cm, "state").equals("2")) {
                    camps.add(campRow(c, me));
                    events.addAll(st.where("events", "cafe_no", s(c, "no")));
                    for (Map<String, Object> p : st.where("posts", "cafe_no", s(c, "no")))
                        if (num(s(p, "wdate")) > num(r.p("lastTime")) && !s(p, "writer").equals(s(me, "email")) && !alarm.contains(s(c, "no"))) alarm.add(s(c, "no"));
                }
                if (s(c, "premium").equals("1")) premiumCamps.add(campRow(c, me));
            }
            for (Map<String, Object> e : st.t("events")) if (s(e, "premium").equals("1")) premium.add(e);
            return m("pop_list", callRoute("pop_notice.action.php", "list", r), "camp_alarm", alarm, "premium_event", eventRows(premium, me),
                    "event", eventRows(events, me), "premium_camp", premiumCamps, "camp", camps);
        });
        on("tya_shop.php", "shop", (r, me) -> {
            Map<String, Object> shop = st.obj("shop");
            return m("SUCCESS", "ok", "HOST", shop.get("host"), "IMG_PATH", shop.get("img_path"), "LIST", shop.get("list"), "AD_LIST", shop.get("ads"));
        });
    }

    private Object callRoute(String file, String mode, Req r) throws Exception { return routes.get(file + "|" + mode).go(r, r.me()); }

    private Map<String, Object> byPhone(String phone) {
        String d = phone.replaceAll("\\D", "");
        if (d.isEmpty()) return null;
        for (Map<String, Object> mem : st.t("members")) {
            String p = s(mem, "phone").replaceAll("\\D", "");
            if (!p.isEmpty() && (p.equals(d) || p.endsWith(d.replaceFirst("^0", "")) && d.length() >= 9)) return mem;
        }
        return null;
    }

    private static int age(String birthday) {
        if (!birthday.matches("\\d{8}")) return 99;
        java.time.LocalDate b = java.time.LocalDate.parse(birthday, java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        return java.time.Period.between(b, java.time.LocalDate.now()).getYears();
    }

    // ---------------------------------------------------------------- camps and members

    private void camps() {
        String ca = "cafe.action.php";
        on(ca, "cafe", (r, me) -> {
            Map<String, Object> c = st.one("camps", "no", r.p("cafeNo"));
            if (c == null && !r.p("cafe_code").isEmpty()) c = st.one("camps", "cafe_code", r.p("cafe_code"));
            return c == null || s(c, "state").equals("0") ? err("nocafe") : m("header", "OK", "content", campRow(c, me));
        });
        on(ca, "save", (r, me) -> {
            need(me);
            if (st.where("camps", "owner", s(me, "email")).size() >= 5) return m("header", "ERR", "content", "campCountOver");
            Part f = r.file("banner");
            Map<String, Object> c = st.add("camps", "name", r.p("name"), "overview", r.p("overview"), "banner", f == null ? "default" : saveFile(f, "gt_"),
                    "banner_bg", r.p("banner_bg"), "owner", s(me, "email"), "url", st.setting("host"), "cafe_code", "C" + st.token(3).toUpperCase(),
                    "open_type", r.p("openType").isEmpty() ? "1" : r.p("openType"), "state", "1", "tag", "", "w_permission", "0", "premium", "0",
                    "member_hidden", "2", "video", "0", "premium_event", "", "category", new ArrayList<>());
            st.add("camp_members", "cafe_no", s(c, "no"), "uid", s(me, "email"), "cafe_uname", s(me, "uname"), "state", "2", "admin_flag", "0", "open_phone", "1");
            return m("header", "OK", "content", s(c, "no"));
        });
        on(ca, "modifyBasic", (r, me) -> {
            Map<String, Object> c = st.one("camps", "no", r.p("cafeNo"));
            if (c == null || !isManager(s(c, "no"), me)) return err("auth");
            for (String[] k : new String[][]{{"name", "name"}, {"openType", "open_type"}, {"overview", "overview"}, {"banner_bg", "banner_bg"}})
                if (r.p.containsKey(k[0])) c.put(k[1], r.p(k[0]));
            Part f = r.file("banner");
            if (f != null) c.put("banner", saveFile(f, "gt_"));
            return ok();
        });
        on(ca, "modifyOwner", (r, me) -> {
            Map<String, Object> c = st.one("camps", "no", r.p("cafeNo"));
            if (c == null || !s(c, "owner").equals(s(me, "email"))) return err("auth");
            String uid = r.p("newOwner").toLowerCase();
            if (st.member(uid) == null && st.memberByCode(r.p("newOwner")) != null) uid = s(st.memberByCode(r.p("newOwner")), "email");
            c.put("owner", uid);
            return ok();
        });
        on(ca, "del", (r, me) -> {
            for (String no : r.p("delItems").split(",")) {
                Map<String, Object> c = st.one("camps", "no", no);
                if (c == null || !s(c, "owner").equals(s(me, "email"))) return err("auth");
                st.t("camps").remove(c);
                st.t("camp_members").removeIf(cm -> s(cm, "cafe_no").equals(no));
            }
            return ok();
        });
        on(ca, "set_managers", (r, me) -> {
            if (!isManager(r.p("cafeNo"), me)) return err("auth");
            List<String> codes = java.util.Arrays.asList(r.p("items").split(","));
            for (Map<String, Object> cm : st.where("camp_members", "cafe_no", r.p("cafeNo")))
                cm.put("admin_flag", codes.contains(s(st.member(s(cm, "uid")), "code")) ? "1" : "0");
            return ok();
        });
        on(ca, "set_manager", (r, me) -> {
            if (!isManager(r.p("cafeNo"), me)) return err("auth");
            Map<String, Object> cm = st.one("camp_members", "no", r.p("userNo"));
            if (cm == null) return err("nouser");
            if (r.p("value").equals("1") && st.where("camp_members", "cafe_no", r.p("cafeNo"), "admin_flag", "1").size() >= 5) return m("header", "ERR", "content", "full");
            cm.put("admin_flag", r.p("value"));
            return ok();
        });
        on(ca, "search_list", (r, me) -> {
            String f = r.p("find_str").toLowerCase();
            List<Object> cafes = new ArrayList<>(), rooms = new ArrayList<>();
            for (Map<String, Object> c : st.t("camps"))
                if (!s(c, "open_type").equals("3") && (s(c, "name") + " " + s(c, "tag") + " " + s(c, "overview")).toLowerCase().contains(f)) cafes.add(campRow(c, me));
            for (Map<String, Object> e : st.t("events"))
                if ((s(e, "title") + " " + s(e, "overview") + " " + s(e, "id")).toLowerCase().contains(f)) rooms.add(eventRow(e, me));
            return m("cafe", cafes, "room", rooms);
        });
        on(ca, "search", (r, me) -> {
            Map<String, Object> e = st.one("events", "no", r.p("room_no"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : st.t("camps"))
                if (e != null && (s(c, "no").equals(s(e, "cafe_no")) || ("," + s(c, "premium_event") + ",").contains("," + s(e, "no") + ","))) out.add(campRow(c, me));
            return out;
        });
        on(ca, "save_w_perm", (r, me) -> setCamp(r.p("camp_no"), "w_permission", r.p("value"), me));
        on(ca, "updateColumn", (r, me) -> setCamp(r.p("cafeNo"), r.p("column"), r.p("value"), me));

        String cu = "cafe_user_info.action.php";
        on(cu, "new", (r, me) -> {
            Map<String, Object> c = st.one("camps", "no", r.p("cafeNo"));
            String phone = s(need(me), "phone");
            if (phone.isEmpty() || phone.contains("_")) return hd("ERR:AUTH");
            if (c == null) return m("header", "ERR", "content", "This camp takes no new members.");
            Map<String, Object> cm = myCm(s(c, "no"), me);
            if (cm != null) return m("header", "ERR", "content", s(cm, "state").equals("2") ? "You are already a member." : "Your request is waiting for approval.");
            st.add("camp_members", "cafe_no", s(c, "no"), "uid", s(me, "email"), "cafe_uname", s(me, "uname"),
                    "state", s(c, "open_type").equals("1") ? "2" : "1", "admin_flag", "0", "open_phone", "1");
            return ok();
        });
        H removeRows = (r, me) -> {
            for (String no : r.p("items").split(",")) {
                Map<String, Object> cm = st.one("camp_members", "no", no);
                if (cm == null) continue;
                if (!s(cm, "uid").equals(s(me, "email")) && !isManager(s(cm, "cafe_no"), me)) return err("auth");
                st.t("camp_members").remove(cm);
            }
            return ok();
        };
        on(cu, "del,refuseToJoin,withdraw", removeRows);
        on(cu, "member", (r, me) -> {
            Map<String, Object> mem = st.memberByCode(r.p("ucode"));
            Map<String, Object> cm = mem == null ? null : st.oneWhere("camp_members", "cafe_no", r.p("cafeNo"), "uid", s(mem, "email"));
            return cm == null ? m() : cmRow(cm);
        });
        on(cu, "search", (r, me) -> {
            List<Object> out = new ArrayList<>();
            String f = r.p("fstr").toLowerCase();
            for (Map<String, Object> cm : st.where("camp_members", "cafe_no", r.p("cafeNo"), "state", "2")) {
                Map<String, Object> row = cmRow(cm);
                if ((s(row, "uname") + " " + s(row, "cafe_uname")).toLowerCase().contains(f)) out.add(row);
            }
            return out;
        });
        on(cu, "member_list,list", (r, me) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> cm : st.where("camp_members", "cafe_no", r.p("cafeNo"))) out.add(cmRow(cm));
            return r.p.containsKey("page") ? page(out, r.p("page"), r.p("limit")) : out;
        });
        on(cu, "modifyProfile", (r, me) -> {
            Map<String, Object> cm = st.one("camp_members", "no", r.p("userNo"));
            if (cm == null || !s(cm, "uid").equals(s(me, "email"))) return err("auth");
            if (r.p.containsKey("nickname")) cm.put("cafe_uname", r.p("nickname"));
            if (r.p.containsKey("statusMessage")) cm.put("status_message", r.p("statusMessage"));
            if (r.p.containsKey("openPhone")) cm.put("open_phone", r.p("openPhone"));
            for (String k : new String[]{"push_post", "push_comment", "push_event", "push_owner", "push_member"}) if (r.p.containsKey(k)) cm.put(k, r.p(k));
            return ok();
        });
        on(cu, "approve", (r, me) -> {
            Map<String, Object> cm = st.one("camp_members", "no", r.p("userNo"));
            if (cm == null || !isManager(s(cm, "cafe_no"), me)) return err("auth");
            cm.put("state", "2");
            return ok();
        });
        on(cu, "checkMemberOfCafe", (r, me) -> {
            StringBuilder b = new StringBuilder();
            for (String no : r.p("items").split(",")) {
                Map<String, Object> cm = myCm(no, me);
                b.append(b.length() > 0 ? "," : "").append(cm != null && s(cm, "state").equals("2") ? "1" : "0");
            }
            return m("header", "OK", "content", b.toString());
        });
        on("blacklist.action.php", "save", (r, me) -> {
            st.add("blacklist", "camp_no", r.p("camp_no"), "content_type", r.p("content_type"), "content_no", r.p("content_no"),
                    "description", r.p("description"), "content_ucode", r.p("content_ucode"), "reporter", s(need(me), "code"));
            return ok();
        });
        on("cafe_history.action.php", "news_list", (r, me) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> cm : st.where("camp_members", "uid", s(need(me), "email"), "state", "2")) {
                Map<String, Object> c = st.one("camps", "no", s(cm, "cafe_no"));
                for (Map<String, Object> p : st.where("posts", "cafe_no", s(cm, "cafe_no"), "del_flag", "0")) {
                    if (!s(p, "writer").equals(s(me, "email"))) rows.add(news("post", c, p, s(p, "writer"), s(p, "text"), s(p, "wdate")));
                    for (Map<String, Object> k : st.where("comments", "post_no", s(p, "no"), "admin_flag", "0"))
                        if (!s(k, "uid").equals(s(me, "email"))) rows.add(news("comment", c, p, s(k, "uid"), s(k, "content"), s(k, "wdate")));
                }
            }
            return m("header", "OK", "list", page(newestFirst(rows), r.p("page"), r.p("limit")));
        });
    }

    private Map<String, Object> news(String type, Map<String, Object> c, Map<String, Object> p, String uid, String content, String wdate) {
        Map<String, Object> mem = st.member(uid);
        return m("type", type, "cafe_no", s(c, "no"), "post_no", s(p, "no"), "event_no", "", "cafe_name", s(c, "name"), "camp_host", s(c, "url"),
                "uname", s(mem, "uname"), "sender", s(mem, "uname"), "sender_ucode", s(mem, "code"), "content", content, "text", s(p, "text"), "wdate", wdate);
    }

    private Object setCamp(String no, String column, String value, Map<String, Object> me) {
        Map<String, Object> c = st.one("camps", "no", no);
        if (c == null || !isManager(no, me)) return err("auth");
        c.put(column, value);
        return ok();
    }

    // ---------------------------------------------------------------- posts, comments, votes, applications

    private void posts() {
        String cp = "cafe_post.action.php";
        on(cp, "post", (r, me) -> {
            Map<String, Object> p = st.one("posts", "no", r.p("postNo"));
            return m("header", "OK", "content", p == null ? m() : postRow(p, me));
        });
        on(cp, "save", (r, me) -> {
            Map<String, Object> cm = myCm(r.p("cafeNo"), need(me));
            if (cm == null || !s(cm, "state").equals("2")) return err("notmember");
            if (s(cm, "del_flag").equals("1") || !st.where("blacklist", "content_ucode", s(me, "code"), "camp_no", r.p("cafeNo"), "content_type", "user").isEmpty())
                return err("banned");
            Map<String, Object> p = r.p("postNo").isEmpty() ? null : st.one("posts", "no", r.p("postNo"));
            if (p == null) p = st.add("posts", "cafe_no", r.p("cafeNo"), "type", "post", "category", "0", "writer", s(me, "email"), "text", "",
                    "photo", "", "sticker", "", "vote", "", "link", "", "apply", "", "vod", "", "attach", "", "del_flag", "0", "admin_flag", "0");
            else if (!s(p, "writer").equals(s(me, "email")) && !isManager(r.p("cafeNo"), me)) return err("auth");
            for (String k : new String[]{"type", "text", "sticker", "link", "apply", "attach", "category"}) if (r.p.containsKey(k)) p.put(k, r.p(k));
            if (r.p.containsKey("cafe_uname") && !r.p("cafe_uname").isEmpty()) cm.put("cafe_uname", r.p("cafe_uname"));
            if (r.p.containsKey("photo") || !r.files.isEmpty()) {
                List<String> photos = new ArrayList<>();
                for (String ph : r.p("photo").split(",")) if (!ph.isEmpty() && !(("," + r.p("delPhoto") + ",").contains("," + ph.split(":")[0] + ","))) photos.add(ph.contains(":") ? ph : ph + ":" + dims(st.files.getOrDefault(ph, Media.PNG)));
                for (Part f : r.files) if (f.name.startsWith("photo")) photos.add(saveFile(f, "ph_") + ":" + dims(f.data));
                p.put("photo", String.join(",", photos));
            }
            if (r.p.containsKey("vote")) {
                String vote = r.p("vote");
                for (Part f : r.files) if (f.name.startsWith("vote")) vote = vote.replaceAll("#&" + java.util.regex.Pattern.quote(f.filename) + "(?!:)", "#&" + saveFile(f, "vt_") + ":1");
                if (r.p("delVote").equals("1")) vote = "";
                if (!vote.equals(s(p, "vote")) && !s(p, "vote").isEmpty() && vote.split("::").length > 2 && s(p, "vote").split("::").length > 2
                        && !vote.split("::")[2].equals(s(p, "vote").split("::")[2])) st.t("ballots").removeAll(st.where("ballots", "post_no", s(p, "no")));
                p.put("vote", vote);
            }
            if (r.p.containsKey("vod") || r.file("vod0") != null) {
                Part v = r.file("vod0");
                p.put("vod", v != null ? saveFile(v, "vod_") : r.p("delVod").equals("1") ? "" : r.p("vod"));
            }
            return m("header", "OK", "content", s(p, "no"));
        });
        on(cp, "set_emotion", (r, me) -> {
            Map<String, Object> e = st.oneWhere("emotions", "post_no", r.p("post_no"), "uid", s(need(me), "email"));
            if (e == null) st.add("emotions", "post_no", r.p("post_no"), "uid", s(me, "email"), "state", r.p("state"));
            else { e.put("state", r.p("state")); e.put("wdate", now()); }
            return m("header", "OK", "content", String.valueOf(st.where("emotions", "post_no", r.p("post_no"), "state", "1").size()));
        });
        on(cp, "emotion_list,emotionList", (r, me) -> {
            List<Object> out = new ArrayList<>();
            Map<String, Object> p = st.one("posts", "no", r.p("postNo").isEmpty() ? r.p("post_no") : r.p("postNo"));
            for (Map<String, Object> e : st.where("emotions", "post_no", s(p, "no"), "state", "1")) {
                Map<String, Object> mem = st.member(s(e, "uid")), cm = st.oneWhere("camp_members", "cafe_no", s(p, "cafe_no"), "uid", s(e, "uid"));
                Map<String, Object> row = copy(e);
                row.put("uname", s(mem, "uname"));
                row.put("ucode", s(mem, "code"));
                row.put("camp_uname", cm != null ? s(cm, "cafe_uname") : s(mem, "uname"));
                out.add(row);
            }
            return out;
        });
        on(cp, "imageList,videoList", (r, me) -> {
            boolean video = r.mode().equals("videoList");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> p : st.where("posts", "cafe_no", r.p("cafeNo"), "del_flag", "0"))
                if (video ? !s(p, "vod").isEmpty() && !s(p, "vod").equals(":") : s(p, "photo").contains(":")) l.add(postRow(p, me));
            return page(newestFirst(l), r.p("page"), r.p("limit"));
        });
        on(cp, "del,restore", (r, me) -> {
            Map<String, Object> p = st.one("posts", "no", r.p("postNo").isEmpty() ? r.p("delItems") : r.p("postNo"));
            if (p == null || !s(p, "writer").equals(s(me, "email")) && !isManager(s(p, "cafe_no"), me)) return err("auth");
            p.put("del_flag", r.mode().equals("del") ? "1" : "0");
            return ok();
        });
        on("news_feed.action.php", "news_list", (r, me) -> {
            String campNo = r.p("cafeNo"), key = r.p("keyword").toLowerCase(), cat = r.p("category");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> p : st.where("posts", "cafe_no", campNo)) {
                if (!cat.isEmpty() && !cat.equals("0") && !cat.equals(s(p, "category"))) continue;
                if (!key.isEmpty() && !s(p, "text").toLowerCase().contains(key)) continue;
                if (r.p.containsKey("last_time") && num(s(p, "wdate")) <= num(r.p("last_time"))) continue;
                l.add(postRow(p, me));
            }
            newestFirst(l);
            if (key.isEmpty()) l.sort(Comparator.comparing((Map<String, Object> p) -> !s(p, "type").equals("notice")));   // the feed pins the notices of its first page
            Map<String, Object> out = m("header", "OK", "list", r.p.containsKey("last_time") ? l : page(l, r.p("page"), r.p("limit")));
            List<Object> mgr = new ArrayList<>();
            for (Map<String, Object> cm : st.where("camp_members", "cafe_no", campNo, "admin_flag", "1")) mgr.add(m("uid", s(cm, "uid")));
            out.put("manager", mgr);
            List<Map<String, Object>> evs = new ArrayList<>();
            for (Map<String, Object> e : st.where("events", "cafe_no", campNo)) if (!r.p.containsKey("last_time") || num(s(e, "wdate")) > num(r.p("last_time"))) evs.add(e);
            out.put("event", evs.isEmpty() ? Boolean.FALSE : eventRows(evs, me));
            return out;
        });
        String cc = "cafe_comment.action.php";
        on(cc, "list,comment_list", (r, me) -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : st.where("comments", "post_no", r.p("postNo").isEmpty() ? r.p("post_no") : r.p("postNo"))) l.add(commentRow(c));
            l.sort(Comparator.comparing((Map<String, Object> c) -> pathKey(s(c, "path"))));
            return l;
        });
        on(cc, "save,new,write", (r, me) -> {
            String postNo = r.p("postNo").isEmpty() ? r.p("post_no") : r.p("postNo");
            Map<String, Object> p = st.one("posts", "no", postNo);
            if (p == null) return err("nopost");
            Map<String, Object> cm = myCm(s(p, "cafe_no"), need(me));
            if (cm == null || !s(cm, "state").equals("2")) return err("notmember");
            if (s(cm, "del_flag").equals("1")) return err("banned");
            String text = r.p.containsKey("content") ? r.p("content") : r.p("text");
            if (!r.p("commentNo").isEmpty()) {
                Map<String, Object> c = st.one("comments", "no", r.p("commentNo"));
                if (c == null || !s(c, "uid").equals(s(me, "email"))) return err("auth");
                c.put("content", text);
                if (r.p.containsKey("emoticon")) c.put("emoticon", r.p("emoticon"));
                return m("header", "OK", "content", s(c, "no"));
            }
            Map<String, Object> parent = st.oneWhere("comments", "no", r.p("pno"), "post_no", postNo);
            Map<String, Object> c = st.add("comments", "post_no", postNo, "uid", s(me, "email"), "content", text,
                    "emoticon", r.p.containsKey("emoticon") ? r.p("emoticon") : r.p("sticker"), "pno", parent == null ? "0" : s(parent, "no"),
                    "level", parent == null ? "0" : String.valueOf(num(s(parent, "level")) + 1), "admin_flag", "0");
            String pp = parent == null ? "" : s(parent, "path").replace("}", "") + ",";
            c.put("path", (parent == null ? "{" : pp) + s(c, "no") + "}");
            return m("header", "OK", "content", s(c, "no"));
        });
        on(cc, "del,delete", (r, me) -> {
            Map<String, Object> c = st.one("comments", "no", r.p("commentNo").isEmpty() ? r.p("no").isEmpty() ? r.p("items") : r.p("no") : r.p("commentNo"));
            if (c == null) return err("nocomment");
            Map<String, Object> p = st.one("posts", "no", s(c, "post_no"));
            if (!s(c, "uid").equals(s(me, "email")) && !isManager(s(p, "cafe_no"), me)) return err("auth");
            c.put("admin_flag", "1");
            return ok();
        });
        on(cc, "report", (r, me) -> {
            Map<String, Object> c = st.one("comments", "no", r.p("commentNo").isEmpty() ? r.p("no") : r.p("commentNo"));
            Map<String, Object> p = c == null ? null : st.one("posts", "no", s(c, "post_no"));
            if (c == null) return err("nocomment");
            st.add("blacklist", "camp_no", s(p, "cafe_no"), "content_type", "comment", "content_no", s(c, "no"), "description", r.p("description"),
                    "content_ucode", s(st.member(s(c, "uid")), "code"), "reporter", s(need(me), "code"));
            return ok();
        });
        String cv = "cafe_vote.action.php";
        on(cv, "list", (r, me) -> {
            Map<String, Object> p = st.one("posts", "no", r.p("postNo"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : st.where("ballots", "post_no", r.p("postNo"))) {
                Map<String, Object> mem = st.member(s(b, "uid")), cm = p == null ? null : st.oneWhere("camp_members", "cafe_no", s(p, "cafe_no"), "uid", s(b, "uid"));
                Map<String, Object> row = copy(b);
                row.put("nick_name", s(mem, "uname"));
                row.put("cafe_nick", cm != null ? s(cm, "cafe_uname") : s(mem, "uname"));
                row.put("ucode", s(mem, "code"));
                out.add(row);
            }
            return out;
        });
        on(cv, "new,modify", (r, me) -> {
            Map<String, Object> p = st.one("posts", "no", r.p("postNo"));
            if (p == null || s(p, "vote").isEmpty() || s(p, "vote").startsWith("0")) return err("closed");
            Map<String, Object> b = r.mode().equals("modify") ? st.one("ballots", "no", r.p("voteNo")) : st.oneWhere("ballots", "post_no", r.p("postNo"), "uid", s(need(me), "email"));
            if (b == null) st.add("ballots", "post_no", r.p("postNo"), "uid", s(need(me), "email"), "response", r.p("responser"));
            else if (!s(b, "uid").equals(s(me, "email"))) return err("auth");
            else { b.put("response", r.p("responser")); b.put("wdate", now()); }
            return ok();
        });
        String ap = "camp_apply.action.php";
        on(ap, "get_total_count", (r, me) -> String.valueOf(st.where("applies", "post_no", r.p("post_no")).size()));
        on(ap, "list", (r, me) -> {
            Map<String, Object> p = st.one("posts", "no", r.p("post_no"));
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> a : st.where("applies", "post_no", r.p("post_no"))) {
                if (!r.p("ucode").isEmpty() && !r.p("ucode").equals(s(st.member(s(a, "uid")), "code"))) continue;
                if (!isManager(s(p, "cafe_no"), me) && !s(p, "writer").equals(s(me, "email")) && !s(a, "uid").equals(s(me, "email"))
                        && !applyField(p, 6).equals("1")) continue;
                Map<String, Object> mem = st.member(s(a, "uid")), cm = st.oneWhere("camp_members", "cafe_no", s(p, "cafe_no"), "uid", s(a, "uid"));
                Map<String, Object> row = copy(a);
                row.put("ucode", s(mem, "code"));
                row.put("uname", s(mem, "uname"));
                row.put("camp_uname", cm != null ? s(cm, "cafe_uname") : s(mem, "uname"));
                l.add(row);
            }
            List<Map<String, Object>> pg = page(newestFirst(l), r.p("page"), r.p("limit"));
            return pg.isEmpty() ? "false" : pg;
        });
        on(ap, "new", (r, me) -> {
            Map<String, Object> p = st.one("posts", "no", r.p("post_no"));
            if (p == null || s(p, "apply").isEmpty()) return err("noapply");
            long max = num(applyField(p, 7)), end = num(applyField(p, 2));
            if (end > 0 && end < num(now())) return err("closed");
            if (max > 0 && st.where("applies", "post_no", r.p("post_no")).size() >= max) return m("header", "ERR", "content", "full");
            List<String> photos = new ArrayList<>();
            String vod = "";
            for (Part f : r.files) {
                if (f.name.startsWith("photo")) photos.add(saveFile(f, "ap_"));
                if (f.name.startsWith("vod")) vod = saveFile(f, "apv_");
            }
            Map<String, Object> mine = st.oneWhere("applies", "post_no", r.p("post_no"), "uid", s(need(me), "email"));
            if (mine != null) st.t("applies").remove(mine);
            st.add("applies", "post_no", r.p("post_no"), "uid", s(me, "email"), "answer", r.p("answer"), "photo", String.join(",", photos),
                    "attach", "", "vod", vod, "read", "0");
            return ok();
        });
        on(ap, "read", (r, me) -> {
            Map<String, Object> a = st.one("applies", "no", r.p("apply_no"));
            if (a == null) return err("noapply");
            a.put("read", "1");
            return ok();
        });
        on(ap, "del", (r, me) -> {
            for (String no : r.p("items").split(",")) {
                Map<String, Object> a = st.one("applies", "no", no);
                if (a != null && (s(a, "uid").equals(s(me, "email")) || isManager(r.p("cafeNo"), me))) st.t("applies").remove(a);
            }
            return ok();
        });
    }

    private static String pathKey(String path) {
        StringBuilder b = new StringBuilder();
        for (String n : path.replaceAll("[{}]", "").split(",")) b.append(String.format("%08d", num(n)));
        return b.toString();
    }

    private static String applyField(Map<String, Object> p, int i) {
        String[] f = s(p, "apply").split(";");
        return f.length > i ? f[i] : "";
    }

    // ---------------------------------------------------------------- events, surveys, invitations, board, streaming

    private Map<String, Object> event(Req r) {
        Map<String, Object> e = st.one("events", "no", r.p("roomNo"));
        if (e == null && !r.p("chID").isEmpty()) e = st.one("events", "id", r.p("chID"));
        if (e == null && !r.p("campNo").isEmpty()) {
            Map<String, Object> c = st.one("camps", "no", r.p("campNo"));
            String first = s(c, "premium_event").split(",")[0];
            e = first.isEmpty() ? null : st.one("events", "no", first);
            if (e == null) e = st.one("events", "cafe_no", r.p("campNo"));
        }
        return e;
    }

    private boolean isEventOwner(Map<String, Object> e, Map<String, Object> me) {
        return me != null && e != null && (s(e, "owner").equals(s(me, "email")) || ("," + s(e, "sub_owners") + ",").contains("," + s(me, "email") + ",")
                || isManager(s(e, "cafe_no"), me));
    }

    private void events() {
        String ra = "room.action.php";
        on(ra, "roomInfo", (r, me) -> {
            Map<String, Object> e = event(r);
            return e == null ? hd("NOROOM") : eventRow(e, me);
        });
        on(ra, "cafeRoomList", (r, me) -> {
            Map<String, Object> c = st.one("camps", "no", r.p("cafeNo"));
            Map<String, Object> cm = myCm(r.p("cafeNo"), me);
            if (c != null && s(c, "open_type").matches("[34]") && (cm == null || !s(cm, "state").equals("2"))) return java.util.Collections.singletonList(hd("ERR:AUTH"));
            List<Map<String, Object>> l = st.where("events", "cafe_no", r.p("cafeNo"));
            return eventRows(newestFirst(l), me);
        });
        on(ra, "get_evt_no", (r, me) -> {
            Map<String, Object> e = st.one("events", "evt_key", r.p("evt_key"));
            return e == null ? "ERR,NOROOM" : "OK," + s(e, "no");
        });
        on(ra, "updateColumn", (r, me) -> {
            Map<String, Object> e = st.one("events", "no", r.p("roomNo"));
            if (!isEventOwner(e, me)) return "ERR";
            if (!r.p("column").matches("auto_exec|air_time|onair|title|overview")) return "ERR";
            e.put(r.p("column"), r.p("value"));
            onAirChanged.run();
            return "OK";
        });
        on(ra, "bannerUp", (r, me) -> {
            Map<String, Object> e = st.one("events", "no", r.p("roomNo"));
            Part f = r.file("banner");
            if (!isEventOwner(e, me) || f == null) return "ERR";
            st.files.remove(r.p("oldBanner"));
            e.put("banner", saveFile(f, "gt_"));
            return "OK";
        });
        on(ra, "saveRoomOnMobile", (r, me) -> {
            if (!isManager(r.p("cafeNo"), need(me)) && myCm(r.p("cafeNo"), me) == null) return "ERR";
            Part f = r.file("banner");
            Map<String, Object> e = st.add("events", "id", "EV" + st.token(3).toUpperCase(), "type", "personal_quiz", "e_type", "quiz_personal",
                    "title", r.p("title"), "overview", r.p("overview"), "homepage", "", "banner", f == null ? "" : saveFile(f, "gt_"), "air_time", r.p("air_time"),
                    "owner", s(me, "email"), "sub_owners", "", "premium", "0", "cafe_no", r.p("cafeNo"), "onair", "0", "open", "1", "password", "",
                    "auto_exec", r.p("auto_exec"), "state", "", "basic_info", "", "team_base", "", "survey_use", "0", "teams", "", "prize", "",
                    "quiz_limit_type", "", "quiz_limit", "", "random_type", "", "quiz_count", "0", "slope_type", r.p("slope_type"), "team_mark_type", "0",
                    "messages", new ArrayList<>(), "quiz_imgs", new ArrayList<>(), "standby_screen", false, "new_ad", false, "ui_opt", "", "betting_opt", "",
                    "draw_open", "0", "video_conference", "0", "video_call", "0", "survey_result_open", "0", "survey_no", "", "invi_no", "", "vcs", "0",
                    "vcs_opt", "", "study_flag", "0", "agree", "", "qset_no", "", "user_cnt", "100");
            e.put("evt_key", String.valueOf(1000 + st.t("events").size() * 1111 % 9000));
            return "OK," + s(e, "no");
        });
        on(ra, "delRooms", (r, me) -> {
            for (String no : r.p("delItems").split(",")) {
                Map<String, Object> e = st.one("events", "no", no);
                if (!isEventOwner(e, me)) return "ERR";
                st.t("events").remove(e);
            }
            onAirChanged.run();
            return "OK";
        });
        on("qz_game.action.php", "info", (r, me) -> {
            Map<String, Object> e = st.one("events", "id", r.p("id"));
            if (e == null) return "NULL";
            Map<String, Object> owner = st.member(s(e, "owner"));
            return m("id", s(e, "id"), "no", s(e, "no"), "title", s(e, "title"), "uid", s(e, "owner"), "uname", s(owner, "uname"),
                    "user_cnt", s(e, "user_cnt"), "quiz_cnt", String.valueOf(quizzesOf(s(e, "qset_no")).size()));
        });
        for (String kind : new String[]{"survey", "invi"}) {
            String file = kind.equals("survey") ? "survey.action.php" : "invi_event.action.php";
            on(file, kind + "_start", (r, me) -> {
                Map<String, Object> e = st.one("events", "no", r.p("roomNo"));
                if (!isEventOwner(e, me)) return "ERR,AUTH";
                Map<String, Object> sv = st.one("surveys", "no", kind.equals("survey") ? (r.p("mainNo").isEmpty() ? s(e, "survey_no") : r.p("mainNo")) : s(e, "invi_no"));
                if (sv == null) return "ERR,QUESTIONNULL";
                if (kind.equals("survey") && ((List<Object>) sv.get("list")).isEmpty()) return "ERR,QUESTIONZERO";
                e.put("onair", "1");
                e.put("state", "");
                onAirChanged.run();
                return "OK";
            });
            on(file, kind + "_finish", (r, me) -> {
                Map<String, Object> e = st.one("events", "no", r.p("roomNo"));
                if (!isEventOwner(e, me)) return "ERR";
                e.put("onair", "0");
                e.put("state", "end");
                onAirChanged.run();
                String svNo = kind.equals("survey") ? s(e, "survey_no") : s(e, "invi_no");
                if (st.where("survey_answers", "mno", svNo).isEmpty()) return "NOANSWER";
                // the results: a delete-only post (type 1) of the owner on the event's notice board, whose content survey_result.php reads as resultNo
                if (kind.equals("survey") && st.where("board", "room_no", r.p("roomNo"), "type", "1", "content", svNo).isEmpty())
                    st.add("board", "room_no", r.p("roomNo"), "type", "1", "writer", s(e, "owner"), "comment_count", "0", "title", "Survey result",
                            "content", svNo, "udate", now());
                return "OK";
            });
        }
        on("survey.action.php", "survey", (r, me) -> {
            Map<String, Object> sv = st.one("surveys", "no", r.p("surveyNo"));
            if (sv == null) return hd("NODATA");
            Map<String, Object> main = copy(sv);
            main.remove("list");
            main.remove("kind");
            return m("main", main, "list", sv.get("list"));
        });
        H checkEntrant = (r, me) -> m("header", "OK", "content", st.where("survey_answers", "mno", r.p("mno"), "ucode", r.p("ucode")).isEmpty() ? "0" : "1");
        on("survey_answer.action.php", "checkEntrant", checkEntrant);
        on("invi_event.action.php", "checkEntrant", checkEntrant);
        on("survey_answer.action.php", "input", (r, me) -> {
            if (!st.where("survey_answers", "mno", r.p("mno"), "ucode", s(need(me), "code")).isEmpty()) return m("header", "ERR", "content", "already");
            st.add("survey_answers", "mno", r.p("mno"), "ucode", s(me, "code"), "answer", r.p("answer"), "phone", r.p("phone"),
                    "blood", r.p("blood"), "birth", r.p("birth"), "gender", r.p("gender"));
            return ok();
        });
        String rc = "event_receipt.action.php";
        on(rc, "getFile", (r, me) -> {
            return hd(st.oneWhere("receipts", "ucode", r.p("ucode"), "cafe_no", r.p("cafe_no")) == null ? "OK" : "ERR");
        });
        on(rc, "add_file", (r, me) -> {
            st.add("receipts", "uid", r.p("uid"), "ucode", r.p("ucode"), "mno", r.p("mno"), "cafe_no", r.p("cafe_no"), "answer", r.p("answer"));
            return ok();
        });
        on("brd.action.php", "notice", (r, me) -> {
            String sub = r.p("subMode");
            Map<String, Object> e = st.one("events", "no", r.p("roomNo"));
            if (sub.equals("list")) {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> b : st.where("board", "room_no", r.p("roomNo"))) {
                    Map<String, Object> row = copy(b), w = st.member(s(b, "writer"));
                    row.put("w_nick", s(w, "uname"));
                    row.put("ucode", s(w, "code"));
                    l.add(row);
                }
                return m("header", "OK", "content", newestFirst(l));
            }
            if (!isEventOwner(e, me)) return err("auth");
            if (sub.equals("save")) {
                Map<String, Object> b = st.one("board", "no", r.p("postNo"));
                if (b == null) b = st.add("board", "room_no", r.p("roomNo"), "type", "0", "writer", s(me, "email"), "comment_count", "0");
                b.put("title", r.p("title"));
                b.put("content", r.p("content"));
                b.put("udate", now());
                return ok();
            }
            for (String no : r.p("delItems").split(",")) st.remove("board", no);
            return ok();
        });
        String sv = "room_streaming_view.action.php";
        on(sv, "my_list", (r, me) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : st.where("streaming_views", "ucode", s(need(me), "code"), "room_no", r.p("roomNo"))) out.add(copy(v));
            return out;
        });
        on(sv, "update", (r, me) -> {
            Map<String, Object> v = st.oneWhere("streaming_views", "ucode", s(need(me), "code"), "room_no", r.p("roomNo"));
            if (v == null) v = st.add("streaming_views", "ucode", s(me, "code"), "room_no", r.p("roomNo"), "cafe_no", r.p("campNo"));
            v.put("playing_time", r.p("time"));
            v.put("complete", r.p("complete"));
            v.put("android_url", r.p("url").split(":")[0]);
            v.put("wdate", now());
            return "OK";
        });
        on("photo_quiz.action.php", "android", (r, me) -> {
            String img = r.p("imgBitmap");
            if (img.isEmpty()) return "ERR";
            String name = "pq_" + st.token(6) + ".jpg";
            st.files.put(name, java.util.Base64.getMimeDecoder().decode(img));
            st.add("photo_quiz", "ucode", r.p("ucode"), "event_id", r.p("eventId"), "quiz_time", r.p("quizTime"), "my_order", r.p("myOrder"), "file", name);
            return "OK";
        });
    }

    // ---------------------------------------------------------------- quiz sets

    private void quizzes() {
        String qa = "quiz.action.php";
        on(qa, "myQuizSets", (r, me) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> q : st.where("quizsets", "owner", s(need(me), "email"))) out.add(quizsetRow(q));
            return out;
        });
        on(qa, "searchQset", (r, me) -> {
            List<Object> out = new ArrayList<>();
            String id = r.p("searchId").toLowerCase();
            for (Map<String, Object> q : st.t("quizsets")) {
                Map<String, Object> owner = st.member(s(q, "owner"));
                if (s(q, "open").equals("1") && (s(q, "owner").contains(id) || s(owner, "uname").toLowerCase().contains(id) || s(q, "name").toLowerCase().contains(id)))
                    out.add(quizsetRow(q));
            }
            return out;
        });
        on(qa, "saveQuizSet", (r, me) -> {
            Map<String, Object> q = r.p("no").isEmpty() ? null : st.one("quizsets", "no", r.p("no"));
            if (q != null && !s(q, "owner").equals(s(me, "email"))) return "ERR";
            boolean isNew = q == null;
            if (isNew) q = st.add("quizsets", "owner", s(need(me), "email"), "download", "0", "gno", "0", "expert_no", "0", "single", "0", "quiz_order", "",
                    "level", "1", "category_1", "0", "category_2", "0", "target", "0", "descript", "");
            for (String k : new String[]{"name", "open", "point", "time", "category_1", "category_2", "level", "target"}) if (r.p.containsKey(k)) q.put(k, r.p(k));
            if (r.p.containsKey("desc")) q.put("descript", r.p("desc"));
            if (r.p.containsKey("descript")) q.put("descript", r.p("descript"));
            q.put("udate", now());
            return isNew ? "OK," + s(q, "no") : "OK";
        });
        on(qa, "del_qsets", (r, me) -> {
            for (String no : r.p("no_list").split(",")) {
                Map<String, Object> q = st.one("quizsets", "no", no);
                if (q == null || !s(q, "owner").equals(s(me, "email"))) return "ERR";
                st.t("quizsets").remove(q);
                st.t("quizzes").removeIf(z -> s(z, "qset_no").equals(no));
            }
            return "OK";
        });
        on(qa, "del_quizzes", (r, me) -> {
            for (String no : r.p("no_list").split(",")) {
                Map<String, Object> z = st.one("quizzes", "no", no);
                if (z == null || !s(st.one("quizsets", "no", s(z, "qset_no")), "owner").equals(s(me, "email"))) return "ERR";
                st.t("quizzes").remove(z);
            }
            return "OK";
        });
        on(qa, "updateColumn", (r, me) -> {
            Map<String, Object> q = st.one("quizsets", "no", r.p("qsetNo"));
            if (q == null || !s(q, "owner").equals(s(me, "email")) || !r.p("column").matches("quiz_order|name|open|point|time")) return "ERR";
            q.put(r.p("column"), r.p("value"));
            return "OK";
        });
        on(qa, "copyQset", (r, me) -> {
            Map<String, Object> q = st.one("quizsets", "no", r.p("qsetNo"));
            if (q == null) return "ERR";
            List<Map<String, Object>> src = quizzesOf(s(q, "no"));
            Map<String, Object> c = st.add("quizsets");
            Map<String, Object> body = copy(q);
            body.remove("no");
            body.remove("wdate");
            c.putAll(body);
            c.put("owner", s(need(me), "email"));
            c.put("open", "0");
            c.put("single", "0");
            q.put("download", String.valueOf(num(s(q, "download")) + 1));
            List<String> order = new ArrayList<>();
            for (Map<String, Object> z : src) {
                Map<String, Object> n = st.add("quizzes");
                Map<String, Object> zb = copy(z);
                zb.remove("no");
                n.putAll(zb);
                n.put("qset_no", s(c, "no"));
                order.add(s(n, "no"));
            }
            c.put("quiz_order", String.join(",", order));
            return "OK," + s(c, "no");
        });
        on(qa, "quizzesInSet", (r, me) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> z : quizzesOf(r.p("qsetNo"))) out.add(copy(z));
            return out;
        });
        on(qa, "singleQuizzes", (r, me) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> q : st.where("quizsets", "single", "1")) for (Map<String, Object> z : quizzesOf(s(q, "no"))) out.add(copy(z));
            return out;
        });
        on(qa, "save_quiz_in_set", (r, me) -> {
            Map<String, Object> q = st.one("quizsets", "no", r.p("qsetNo"));
            if (q == null || !s(q, "owner").equals(s(need(me), "email"))) return "ERR";
            Map<String, Object> z = r.p("no").isEmpty() ? null : st.one("quizzes", "no", r.p("no"));
            if (z == null) {
                z = st.add("quizzes", "qset_no", s(q, "no"), "hint", "", "survey_img", "", "question_img", "", "ex_imgs", "");
                q.put("quiz_order", (s(q, "quiz_order").isEmpty() ? "" : s(q, "quiz_order") + ",") + s(z, "no"));
            }
            for (String k : new String[]{"point", "time", "type", "explain", "survey", "question", "example", "answer", "hint"}) if (r.p.containsKey(k)) z.put(k, r.p(k));
            z.put("survey_img", r.p("del_survey_img").equals("1") ? "" : r.p("old_survey_img"));
            z.put("question_img", r.p("del_question_img").equals("1") ? "" : r.p("old_question_img"));
            String[] ex = r.p("old_ex_imgs").split(";", -1);
            for (String d : r.p("del_ex_imgs").split(",")) if (!d.isEmpty() && num(d) >= 1 && num(d) <= ex.length) ex[(int) num(d) - 1] = "";
            List<String> exl = new ArrayList<>(java.util.Arrays.asList(ex));
            for (Part f : r.files) {
                if (f.name.equals("survey_img")) z.put("survey_img", saveFile(f, "qz_"));
                if (f.name.equals("question_img")) z.put("question_img", saveFile(f, "qz_"));
                if (f.name.startsWith("ex_img_")) {
                    int i = (int) num(f.name.substring(7)) - 1;
                    while (exl.size() <= i) exl.add("");
                    exl.set(i, saveFile(f, "qz_"));
                }
            }
            z.put("ex_imgs", String.join(";", exl));
            q.put("udate", now());
            return "OK";
        });
    }

    // ---------------------------------------------------------------- hearts, ads, coins

    private void hearts() {
        String ha = "heart.action.php";
        on(ha, "heart", (r, me) -> m("header", "OK", "heart", java.util.Arrays.asList(s(need(me), "coin"), "0", "0", "0", s(me, "heart"))));
        on(ha, "check_save_by_invite", (r, me) -> m("header", "ok", "exist", s(need(me), "invited").equals("1") ? 1.0 : 0.0));
        on(ha, "save_by_invite", (r, me) -> {
            Map<String, Object> sender = st.memberByCode(r.p("sender"));
            if (sender == null || sender == need(me)) return m("header", "err", "code", "-2");
            if (s(me, "invited").equals("1")) return m("header", "err", "code", "-4");
            for (Map<String, Object> o : st.t("members"))
                if (o != me && s(o, "invited").equals("1") && !s(me, "phone").isEmpty() && s(o, "phone").equals(s(me, "phone"))) return m("header", "err", "code", "-5");
            int h = (int) num(st.setting("invite_heart"));
            me.put("invited", "1");
            heartLog(me, "save", "event", h);
            heartLog(sender, "save", "event", h);
            return hd("ok");
        });
        on(ha, "get_history", (r, me) -> {
            List<Map<String, Object>> l = new ArrayList<>();
            long begin = num(r.p("begin")), end = num(r.p("end"));
            for (Map<String, Object> h : st.where("hearts", "ucode", s(need(me), "code"))) {
                long w = num(s(h, "wdate"));
                if ((begin == 0 || w >= begin) && (end == 0 || w <= end) && (r.p("type").isEmpty() || r.p("type").equals(s(h, "type")))) l.add(copy(h));
            }
            List<Map<String, Object>> pg = page(newestFirst(l), r.p("page"), r.p("limit"));
            return pg.isEmpty() ? "false" : pg;
        });
        on("ad.action.php", "heart_up", (r, me) -> {
            Map<String, Object> ad = st.one("ads", "no", r.p("no"));
            if (ad == null || me == null) return m("status", "500");
            if (st.oneWhere("ad_views", "ad_no", r.p("no"), "ucode", s(me, "code")) != null) return m("status", "401");
            st.add("ad_views", "ad_no", r.p("no"), "ucode", s(me, "code"));
            heartLog(me, "save", "ad", (int) num(s(ad, "heart")));
            return m("status", "200", "heart", s(ad, "heart"), "heartTotal", s(me, "heart"));
        });
        on("inapp.action.php", "info", (r, me) -> m("header", "OK", "content", s(need(me), "coin")));
    }

    // ---------------------------------------------------------------- web pages

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title><meta property=\"og:title\" content=\"" + esc(title) + "\"><meta property=\"og:image\" content=\"http://img.stime.example/gt/data/image/default/og.png\"></head><body style=\"font-family:sans-serif;background:#fff;color:#222\"><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String btn(String label, String js) {
        return "<button style=\"margin:4px;padding:8px;background:#3366cc;color:#fff;border:0\" onclick=\"" + js.replace("\"", "&quot;") + "\">" + esc(label) + "</button>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private Object page(Req r, String file) {
        Map<String, Object> me = r.me();
        String close = btn("Close", "GTApp.closeByWeb()");
        switch (file) {
            case "ebsebs_main.php": {
                StringBuilder b = new StringBuilder("<h4>On air</h4>");
                Map<String, Object> live = st.one("events", "onair", "1");   // the page's one live event, set as the page loads
                if (live != null) b.append("<p>").append(esc(s(live, "title"))).append(btn("Join", "GTApp.moveEvent()"))
                        .append("</p><script>window.onload=function(){GTApp.setEvent('").append(s(live, "no")).append("');}</script>");
                b.append("<h4>Camps</h4>");
                for (Map<String, Object> c : st.t("camps"))
                    if (!s(c, "open_type").equals("3")) b.append("<p>").append(esc(s(c, "name"))).append(btn("Open", "GTApp.moveCommunity('" + s(c, "no") + "')")).append("</p>");
                return new Html(200, html("Home", b + btn("More", "GTApp.moveToTab(1)") + btn("Channel", "GTApp.moveToYoutube()")));
            }
            case "charge.php":
                return new Html(200, html("Hearts", "<p>You have " + s(me, "heart") + " hearts.</p><p>Charging is not available here; no payment is made.</p>" + close));
            case "m_my_ad_list.php": case "my_ad_list.php": case "m_ad_charge.php": {
                StringBuilder b = new StringBuilder();
                for (Map<String, Object> v : st.where("ad_views", "ucode", s(me, "code"))) b.append("<p>Ad ").append(s(v, "ad_no")).append(" watched</p>");
                return new Html(200, html("My ads", (b.length() == 0 ? "<p>No ads yet.</p>" : b.toString()) + close));
            }
            case "notice_view.php": {
                Map<String, Object> n = st.one("board", "no", r.p("postNo"));
                return new Html(200, html(n == null ? "Notice" : s(n, "title"), "<div>" + esc(n == null ? r.p("content") : s(n, "content")) + "</div>" + close));
            }
            case "study_info.php": {
                Map<String, Object> e = st.one("events", "no", r.p("roomNo"));
                return new Html(200, html("Study", "<p>" + esc(s(e, "overview")) + "</p>"));
            }
            case "quiz_register.php": case "room_edit_list.php": {
                Map<String, Object> e = st.one("events", "no", r.p("no"));
                StringBuilder b = new StringBuilder("<p>" + esc(s(e, "title")) + "</p><ol>");
                for (Map<String, Object> z : quizzesOf(s(e, "qset_no"))) b.append("<li>").append(esc(dec(s(z, "question")))).append("</li>");
                return new Html(200, html(file.startsWith("quiz") ? "Quizzes" : "Edit event", b + "</ol>" + close));
            }
            case "invi_form.php": case "survey_result.php": {
                Map<String, Object> e = st.one("events", "no", r.p("roomNo"));
                String svNo = file.startsWith("invi") ? s(e, "invi_no") : r.p("resultNo");
                return new Html(200, html(file.startsWith("invi") ? "Invitation" : "Survey result",
                        "<p>" + st.where("survey_answers", "mno", svNo).size() + " answers</p>" + close));
            }
            case "event_streaming.php":
                return new Html(200, html("Video " + r.p("streamingUrl"), "<p>Plain stand-in player (no video service here).</p>"
                        + btn("Play", "GTApp.onPlayerStateChange('1','0')") + btn("Pause", "GTApp.onPlayerStateChange('2','30')")
                        + btn("End", "GTApp.onPlayerStateChange('0','60')")
                        + "<script>window.onload=function(){if(window.GTApp){GTApp.onPlayerReady('60');GTApp.checkVideoPlayTime('0');}}</script>"));
            case "event_home.php":
                return new Html(200, html("Event", "<p>Event page " + esc(r.p("roomNo")) + "</p>" + btn("Join", "GTApp.eventJoinByWeb()")
                        + btn("Invite", "GTApp.inviteBtnByWeb()") + btn("Back", "GTApp.backBtnByWeb()") + close));
            case "checkplus_main.php":
                return new Html(200, html("Guardian consent", "<p>A guardian agrees for " + esc(r.p("email")) + ".</p>" + btn("Agree", "GTApp.closeByWeb()")));
            case "": case "mobile_test":
                if (r.path.contains("/console/mobile_test")) {
                    // the owner's forms: a host message (ment) or a video-call invitation (vcs=invite) to the players of the event's channel
                    Map<String, Object> e = st.one("events", "no", r.p("roomNo"));
                    String line = !isEventOwner(e, me) ? "" : !r.p("ment").isEmpty() ? "M;N\t:N;" + Store.enc(r.p("ment")) : r.p("vcs").equals("invite") ? "M;V\t:VCS:INVITE" : "";
                    String sent = line.isEmpty() ? "" : toChannel.test(s(e, "id"), line) ? "<p>Sent to the players.</p>" : "<p>The event's channel is not open.</p>";
                    String keep = "<input type=\"hidden\" name=\"roomNo\" value=\"" + esc(r.p("roomNo")) + "\"><input type=\"hidden\" name=\"cafeNo\" value=\"" + esc(r.p("cafeNo")) + "\">";
                    return new Html(200, html("Console", "<p>Event " + esc(r.p("roomNo")) + "</p>" + sent
                            + "<form>" + keep + "<input name=\"ment\" placeholder=\"Message to the players\"><button>Send</button></form>"
                            + "<form>" + keep + "<input type=\"hidden\" name=\"vcs\" value=\"invite\"><button>Video call</button></form>"
                            + btn("Invite", "GTApp.inviteByWeb()") + close + "<script>function setOnAir(f){document.title='onair '+f;}</script>"));
                }
                break;
            default:
                if (r.path.startsWith("/gt/web_event/")) {
                    String key = r.path.substring(14).replaceFirst("\\.html$", "");
                    if (!((List<Object>) st.root.getOrDefault("web_events", new ArrayList<>())).contains(key)) return null;
                    String sess = "web-" + key.split("/")[0];
                    return new Html(200, html("Regional page " + key, "<script>var code='';function connect(n,i,p,c){code=c;}"
                            + "function isOpenTokConnect(f){document.title='video '+f;}function afterCharging(k,n){}</script>"
                            + btn("Video call", "GTApp.connectOpenTok(code+',session-" + sess + ",token-" + sess + "')") + close));
                }
                if (file.endsWith(".php") || file.endsWith(".html") || r.host.startsWith("mall.") || r.host.startsWith("shop.") || file.isEmpty())
                    return new Html(200, html(file.isEmpty() ? r.host : file, "<p>" + esc(r.path) + "</p>" + btn("Back", "GTApp.backBtnByWeb()") + close));
        }
        return null;
    }
}
