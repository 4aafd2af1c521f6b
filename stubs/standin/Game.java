// Stand-in for the app's two game sockets: the lobby (GT: session check, on-air list, relay into an event) and the
// event channel (ST: join, teams, chat, ping, rank, the host's messages and video-call invitations from the console
// page; runs the event's quizzes in turn with timer ticks, answer statistics, per-player results, team scores, end).
// Line protocol of module/core (HEADER;f0;f1\t:opt, UTF-8 lines).
// Timings: -Dstandin.quiz.speed=<ms per quiz second> (default 1000) makes test runs fast.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.Store.dec;
import static standin.Store.enc;
import static standin.Store.num;
import static standin.Store.s;

@SuppressWarnings("unchecked")
public final class Game {
    /** One socket connection, lobby or channel. */
    static final class Conn {
        final Socket sock;
        final OutputStream out;
        Map<String, Object> member;
        String gs, nick, team = "0", result = "";
        int score, chips;
        String answer, survey;
        Channel ch;

        Conn(Socket sock) throws Exception { this.sock = sock; this.out = sock.getOutputStream(); }

        synchronized void send(String line) {
            try { out.write((line + "\n").getBytes(StandardCharsets.UTF_8)); out.flush(); } catch (Exception e) { close(); }
        }

        void close() { try { sock.close(); } catch (Exception ignored) { } }

        String code() { return s(member, "code"); }
    }

    /** An event channel with its players and quiz run. */
    final class Channel {
        final String eventId;
        final List<Conn> players = new CopyOnWriteArrayList<>();
        volatile boolean running;
        volatile Thread runner;
        volatile Map<String, Object> quiz;
        volatile int quizNo;

        Channel(String eventId) { this.eventId = eventId; }

        Map<String, Object> event() { return st.one("events", "id", eventId); }

        List<Object> teams() { Object t = event() == null ? null : event().get("teams"); return t instanceof List ? (List<Object>) t : new ArrayList<>(); }

        void all(String line) { for (Conn c : players) c.send(line); }

        /** 1-based rank of a score among the players (ties share a rank). */
        int rank(int score, String team) {
            int r = 1;
            for (Conn c : players) if ((team == null || team.equals(c.team)) && c.score > score) r++;
            return r;
        }

        String userLine(Conn c) {
            return rank(c.score, null) + "/" + c.score + ":" + rank(c.score, c.team) + "/" + c.team + ":" + c.code() + "/" + c.code() + "/" + enc(c.nick);
        }

        void start() {
            if (running) return;
            running = true;
            Thread t = runner = new Thread(this::run, "standin-quiz-" + eventId);
            t.setDaemon(true);
            t.start();
        }

        /** Starts the run when no player has signalled ready (PN) within 60 quiz seconds of joining. */
        void startLater() {
            Thread t = new Thread(() -> {
                try { sleep(60); } catch (InterruptedException e) { return; }
                if (!players.isEmpty()) start();
            }, "standin-quiz-wait");
            t.setDaemon(true);
            t.start();
        }

        /** `N;L;<_>;<users>:0\t:tm:1/<n>,2/<n>` : player count and team member counts. */
        void counts() {
            StringBuilder b = new StringBuilder("N;L;0;" + players.size() + ":0");
            List<Object> teams = teams();
            for (int t = 1; t <= teams.size(); t++) {
                int n = 0;
                for (Conn c : players) if (c.team.equals(String.valueOf(t))) n++;
                b.append(t == 1 ? "\t:tm:" : ",").append(t).append('/').append(n);
            }
            all(b.toString());
        }

        private void run() {
            try {
                sleep(3);
                Map<String, Object> e = event();
                List<Map<String, Object>> quizzes = backend.quizzesOf(s(e, "qset_no"));
                long limit = num(s(e, "quiz_count"));
                if (limit > 0 && quizzes.size() > limit) quizzes = quizzes.subList(0, (int) limit);
                int total = quizzes.size();
                for (int i = 0; i < total && !players.isEmpty(); i++) round(quizzes.get(i), i + 1, total);
                quiz = null;
                all("QZEND");
                sleep(2);
                all("BYE");
                for (Conn c : players) c.close();
                players.clear();
            } catch (InterruptedException ignored) {
            } finally {
                running = false;
                channels.remove(eventId, this);
                lobbyOnAir();
            }
        }

        private void round(Map<String, Object> q, int no, int total) throws InterruptedException {
            for (Conn c : players) c.answer = c.survey = null;
            quizNo = no;
            quiz = q;
            String type = s(q, "type"), question = enc(dec(s(q, "question"))) + (s(q, "question_img").isEmpty() ? "" : "." + s(q, "question_img"));
            String opt = type.contains("srv") ? enc(dec(s(q, "survey"))) + ":" + question : question;
            int time = (int) Math.max(1, num(s(q, "time")));
            all("QZ;" + no + ":" + total + ":play;" + type + ";0:" + time + "," + time + ":" + s(q, "point") + ":0,0,0,N;" + examples(q) + ";"
                    + s(q, "answer") + ";" + enc(dec(s(q, "hint"))) + ";" + explain(q) + "\t:" + opt);
            for (int tenth = 0; tenth <= time * 10; tenth += 10) {
                int replied = 0;
                for (Conn c : players) if (c.answer != null) replied++;
                all("A;" + tenth + "/" + (time * 10 - tenth) + ":" + replied + "/" + players.size());
                if (replied == players.size() && replied > 0) break;
                sleep(1);
            }
            quiz = null;
            all("QZSTOP;" + no + ";" + players.size() + ":0");
            all(stats(players, q, no));
            int point = (int) num(s(q, "point"));
            for (Conn c : players) {
                String res = c.answer == null ? "no" : type.contains("srv") || correct(q, c.answer) ? "co" : "in";
                int got = res.equals("co") && !type.contains("srv") ? point : 0;
                c.score += got;
                c.result = res + ":" + got;
            }
            for (Conn c : players) {
                String[] res = c.result.split(":");
                c.send("M2U;" + no + ";" + (s(q, "answer").isEmpty() ? "__NONE__" : enc(dec(s(q, "answer")))) + ";" + res[0] + ":" + res[1] + "/" + c.score + "/" + c.chips + ";"
                        + rank(c.score, null) + "/0/" + rank(c.score, c.team) + ":0/0/" + players.size() + "\t:" + explain(q));
            }
            List<Object> teams = teams();
            if (teams.size() >= 2) {
                StringBuilder b = new StringBuilder("SHR;TSCR\t:");
                for (int t = 1; t <= teams.size(); t++) {
                    int score = 0, members = 0, resp = 0;
                    for (Conn c : players) if (c.team.equals(String.valueOf(t))) { score += c.score; members++; if (c.answer != null) resp++; }
                    b.append(t).append(':').append(score).append('/').append(score).append(":0:").append(resp).append("/0:0/").append(members).append(';');
                }
                all(b.toString());
            }
            sleep(2);
        }

        /** Ends the run at once (the last player left), so the next join starts from the first quiz. */
        void stop() {
            channels.remove(eventId, this);
            if (runner != null) runner.interrupt();
        }

        private void sleep(int quizSeconds) throws InterruptedException { Thread.sleep(quizSeconds * speed()); }
    }

    private final Store st;
    private final Backend backend;
    final List<Conn> lobby = new CopyOnWriteArrayList<>();
    final Map<String, Channel> channels = new ConcurrentHashMap<>();
    /** connInfo ticket -> [eventId, member's email], handed out by the lobby's SC;J. */
    final Map<String, String[]> tickets = new ConcurrentHashMap<>();
    /** Event ids the lobby last told as on air. */
    private final Map<String, String> toldOnAir = new ConcurrentHashMap<>();

    Game(Store st, Backend backend) {
        this.st = st;
        this.backend = backend;
        backend.onAirChanged = this::lobbyOnAir;
        backend.toChannel = (id, line) -> { Channel ch = channels.get(id); if (ch != null) ch.all(line); return ch != null; };
    }

    static List<Map<String, Object>> mainPlayers(Map<String, Object> e) {
        Object l = e == null ? null : e.get("main_players");
        return l instanceof List ? (List<Map<String, Object>>) l : new ArrayList<>();
    }

    static long speed() { return Long.getLong("standin.quiz.speed", 1000L); }

    // ---------------------------------------------------------------- quiz helpers

    /** Examples as `1.<enc>[.img.ext]:2.<enc>…`. */
    static String examples(Map<String, Object> q) {
        if (s(q, "example").isEmpty()) return s(q, "type").contains("ox") ? "1.O:2.X" : "";
        String[] imgs = s(q, "ex_imgs").split(";", -1);
        StringBuilder b = new StringBuilder();
        int i = 0;
        for (String ex : s(q, "example").split(":")) {
            int dot = ex.indexOf('.');
            String id = dot < 0 ? String.valueOf(i + 1) : ex.substring(0, dot), text = dot < 0 ? ex : ex.substring(dot + 1);
            if (b.length() > 0) b.append(':');
            b.append(id).append('.').append(enc(dec(text)));
            if (i < imgs.length && !imgs[i].isEmpty()) b.append('.').append(imgs[i]);
            i++;
        }
        return b.toString();
    }

    static String explain(Map<String, Object> q) { return enc(dec(s(q, "explain"))); }

    /** The reply is right: same choice(s) for sel/ox, any of the `:`-separated words for wrd. */
    static boolean correct(Map<String, Object> q, String answer) {
        String type = s(q, "type"), right = s(q, "answer");
        if (type.contains("wrd") || type.contains("bt") || type.contains("bw")) {
            for (String w : right.split(":")) if (dec(w).trim().equalsIgnoreCase(answer.trim())) return true;
            return false;
        }
        if (right.contains("#")) right = right.replaceAll(".*#(\\d+)#.*", "$1");
        java.util.Set<String> a = new java.util.TreeSet<>(java.util.Arrays.asList(answer.trim().split(":"))), b = new java.util.TreeSet<>(java.util.Arrays.asList(right.split("[:,]")));
        return a.equals(b);
    }

    /** `SHR;STANS|STSRV;<no>:-1\t:<noAns>:<etc>:<kinds>:<total>;<count>:<answer>;…` from the answers received (survey answers for srv). */
    static String stats(List<Conn> ps, Map<String, Object> q, int no) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        String type = s(q, "type");
        boolean text = type.contains("wrd") || (type.contains("srv") && !type.contains("sel"));
        if (!text) for (String ex : examples(q).split(":")) if (!ex.isEmpty()) counts.put(ex.split("\\.")[0], 0);
        int none = 0, etc = 0;
        for (Conn c : ps) {
            String ans = type.contains("srv") ? c.survey : c.answer;
            if (ans == null) { none++; continue; }
            for (String a : text ? new String[]{ans.trim()} : ans.split(":")) {
                if (!text && !counts.containsKey(a)) { etc++; continue; }
                counts.merge(text ? enc(a) : a, 1, Integer::sum);
            }
        }
        StringBuilder b = new StringBuilder("SHR;" + (type.contains("srv") ? "STSRV" : "STANS") + ";" + no + ":-1\t:" + none + ":" + etc + ":" + counts.size() + ":" + ps.size());
        for (Map.Entry<String, Integer> e : counts.entrySet()) b.append(';').append(e.getValue()).append(':').append(e.getKey());
        return b.toString();
    }

    // ---------------------------------------------------------------- lobby (GT)

    void serveLobby(ServerSocket ss) { accept(ss, true); }

    void serveChannel(ServerSocket ss) { accept(ss, false); }

    private void accept(ServerSocket ss, boolean isLobby) {
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    Thread h = new Thread(() -> session(s, isLobby), "standin-" + (isLobby ? "gt" : "st"));
                    h.setDaemon(true);
                    h.start();
                } catch (Exception e) { if (ss.isClosed()) return; }
            }
        }, "standin-accept-" + (isLobby ? "gt" : "st"));
        t.setDaemon(true);
        t.start();
    }

    private void session(Socket s, boolean isLobby) {
        Conn c = null;
        try {
            c = new Conn(s);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                synchronized (st) { if (isLobby) lobbyLine(c, line); else channelLine(c, line); }
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) {
                lobby.remove(c);
                if (c.ch != null) synchronized (st) { c.ch.players.remove(c); if (c.ch.players.isEmpty()) c.ch.stop(); lobbyOnAir(); }
                c.close();
            }
        }
    }

    private static String[] parts(String line) {
        String data = line.split("\t:", 2)[0];
        return data.split(";");
    }

    private static String opt(String line) {
        String[] p = line.split("\t:", 3);
        return p.length > 1 ? p[1] : "";
    }

    private static String f(String[] p, int i) { return p.length > i + 1 ? p[i + 1] : ""; }

    private void lobbyLine(Conn c, String line) {
        String[] p = parts(line);
        switch (p[0]) {
            case "ID": {
                String[] kg = f(p, 0).split(":");
                String gs = kg.length > 1 ? kg[1] : "";
                if (st.session(gs) == null || !kg[0].equals("AK" + gs)) { c.send("CLOSED\t:invalidkey"); c.close(); return; }
                c.gs = gs;
                c.member = st.session(gs);
                for (Conn old : lobby)
                    if (s(old.member, "email").equals(s(c.member, "email"))) { lobby.remove(old); old.send("CLOSED\t:reconn"); old.close(); }
                lobby.add(c);
                c.send("COK");
                for (Map<String, Object> e : st.where("events", "onair", "1")) { toldOnAir.put(s(e, "id"), ""); c.send(onAirLine(e)); }
                return;
            }
            case "SC":
                if (c.member == null) { c.send("CLOSED\t:invalidkey"); return; }
                if (f(p, 0).equals("J")) {
                    String id = f(p, 1).split(":")[0];
                    Map<String, Object> e = st.one("events", "id", id);
                    if (e == null || !s(e, "onair").equals("1")) { c.send("SCERR\t:noroom"); return; }
                    String ticket = st.token(8);
                    tickets.put(ticket, new String[]{id, s(c.member, "email")});
                    c.send("SC;J;" + id + ";" + ticket + ";" + st.setting("host") + ";" + st.setting("st_port"));
                }
                return;
            case "PN":
                c.send("PN");
                return;
            default:
                c.send("CMDERR;" + p[0] + "\t:invalidcmd");
        }
    }

    private String onAirLine(Map<String, Object> e) {
        Channel ch = channels.get(s(e, "id"));
        return "SC;I;" + s(e, "id") + ":3:" + (ch == null ? 0 : ch.players.size()) + "/" + s(e, "user_cnt");
    }

    /** Tells every lobby client the on-air list (and which events went off air). */
    void lobbyOnAir() {
        synchronized (st) {
            List<String> lines = new ArrayList<>();
            Map<String, String> now = new LinkedHashMap<>();
            for (Map<String, Object> e : st.where("events", "onair", "1")) { now.put(s(e, "id"), ""); lines.add(onAirLine(e)); }
            for (String id : toldOnAir.keySet()) if (!now.containsKey(id)) lines.add("SC;I;" + id + ":0");
            toldOnAir.clear();
            toldOnAir.putAll(now);
            for (Conn c : lobby) for (String l : lines) c.send(l);
        }
    }

    // ---------------------------------------------------------------- event channel (ST)

    private void channelLine(Conn c, String line) {
        String[] p = parts(line);
        if (!p[0].equals("ID") && c.ch == null) { c.send("SCERR\t:noauth"); return; }
        switch (p[0]) {
            case "ID": {
                String[] ig = f(p, 0).split(":");
                String[] t = tickets.remove(ig[0]);
                String gs = ig.length > 1 ? ig[1] : "";
                if (t == null || st.session(gs) == null || !t[1].equals(s(st.session(gs), "email"))) { c.send("SCERR\t:noauth"); c.close(); return; }
                Map<String, Object> e = st.one("events", "id", t[0]);
                if (e == null || !s(e, "onair").equals("1")) { c.send("SCERR\t:noroom"); c.close(); return; }
                c.member = st.session(gs);
                c.gs = gs;
                c.nick = s(c.member, "uname");
                Channel ch = channels.computeIfAbsent(t[0], Channel::new);
                for (Conn old : ch.players) if (old.code().equals(c.code())) { c.score = old.score; c.team = old.team; ch.players.remove(old); old.close(); }
                c.ch = ch;
                ch.players.add(c);
                c.send("CHOK;1:" + c.team + ":" + t[0] + ":" + (ch.running ? "play" : "wait") + ";" + c.team + ":0;0/0:0;bgm,1:effect,1\t:"
                        + ch.rank(c.score, null) + "/" + c.score + "/0/" + c.chips + ":0");
                int n = 1;
                for (Object o : ch.teams()) {
                    Map<String, Object> tm = (Map<String, Object>) o;
                    c.send("TM;" + n++ + ":" + enc(s(tm, "teamName")) + ";0:" + (s(tm, "password").isEmpty() ? "" : "="));
                }
                if (!ch.teams().isEmpty()) c.send("TM;END");
                if (s(e, "no").equals(s(st.obj("meta").get("cont") instanceof Map ? (Map<String, Object>) st.obj("meta").get("cont") : null, "lovecoin_event"))) {
                    StringBuilder mpl = new StringBuilder("MPL");
                    for (Map<String, Object> mp : mainPlayers(e)) {
                        Map<String, Object> m = st.member(s(mp, "uid"));
                        mpl.append(';').append(s(m, "email")).append(':').append(enc(s(m, "uname"))).append(':').append(s(mp, "num")).append("/0");
                    }
                    c.send(mpl.toString());
                }
                lobbyOnAir();
                ch.counts();
                ch.startLater();
                return;
            }
            case "UI":
                if (!f(p, 1).isEmpty()) c.nick = f(p, 1);
                StringBuilder b = new StringBuilder("ULS\t:");
                for (Conn o : c.ch.players) b.append(c.ch.userLine(o)).append(';');
                c.ch.all(b.toString());
                return;
            case "TM": {
                List<Object> teams = c.ch.teams();
                int no = (int) num(f(p, 0));
                if (no < 1 || no > teams.size()) { c.send("TMERR\t:noteam"); return; }
                Map<String, Object> tm = (Map<String, Object>) teams.get(no - 1);
                if (!s(tm, "password").isEmpty() && !s(tm, "password").equals(f(p, 1))) { c.send("TMERR\t:pw_wrong"); return; }
                c.team = String.valueOf(no);
                c.send("TMOK;" + no + ":" + enc(s(tm, "teamName")));
                c.ch.counts();
                return;
            }
            case "PN":
                c.send("PN");
                c.ch.start();
                return;
            case "RE": {
                Map<String, Object> q = c.ch.quiz;
                String id = f(p, 0).split("[/:]")[0];
                if (q != null && id.equals(String.valueOf(c.ch.quizNo)) && c.answer == null) {
                    c.answer = f(p, 2).isEmpty() ? f(p, 1) : f(p, 2);
                    c.survey = f(p, 1);
                    String[] chips = f(p, 3).split(":");
                    if (!chips[0].isEmpty()) c.chips = (int) num(chips[0]);
                }
                return;
            }
            case "M":
                if (f(p, 0).equals("C")) {
                    String emoji = opt(line);
                    c.ch.all("M;C;" + c.code() + ":0:" + enc(c.nick) + "\t:C;" + enc(dec(f(p, 1))) + (emoji.isEmpty() ? "" : "\t:" + emoji));
                } else if (f(p, 0).startsWith("VCS:CON,ON")) {
                    c.send("M;V;0\t:VCS:CON;1:connected:standin-key:session-" + c.ch.eventId + ":" + st.token(8));
                }
                return;
            case "P": {
                String g = f(p, 0);
                if (!g.startsWith("G") || !g.contains(":")) return;
                Map<String, Object> to = null;
                for (Map<String, Object> mp : mainPlayers(c.ch.event())) if (s(mp, "num").equals(g.substring(1, g.indexOf(':')))) to = st.member(s(mp, "uid"));
                int n = (int) Double.parseDouble(g.substring(g.indexOf('+') + 1));
                if (to == null || n <= 0 || num(s(c.member, "heart")) < n) { c.send("PE;G\t:NoUpnt"); return; }
                backend.heartLog(c.member, "use", "gift", n);
                backend.heartLog(to, "save", "gift", n);
                c.send("G;G" + c.code() + ";0:" + enc(s(to, "uname")) + ";" + n + "/1,0/" + s(c.member, "heart"));
                return;
            }
            case "SHR":
                if (f(p, 0).equals("RKSCR")) {
                    List<Conn> ps = new ArrayList<>(c.ch.players);
                    ps.sort((a, z) -> z.score - a.score);
                    StringBuilder r = new StringBuilder("SHR;RKSCR;0:-1\t:" + ps.size() + ";");
                    for (Conn o : ps) r.append(c.ch.userLine(o)).append(';');
                    c.send(r.toString());
                } else c.send("CMDERR;SHR\t:invalidcmd");
                return;
            default:
                c.send("CMDERR;" + p[0] + "\t:invalidcmd");
        }
    }
}
