// Stand-in for the app's backend: the in-memory store, seeded from stubs/standin/data.json and changed by requests.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unchecked")
public final class Store {
    public final Map<String, Object> root;
    /** gSession -> member e-mail. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** phone -> auth code sent by the SMS stand-in. */
    public final Map<String, String> authCodes = new ConcurrentHashMap<>();
    /** name -> uploaded bytes (profile photos, camp photos, banners). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Store(File data) throws Exception {
        root = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        // A row with "base" takes every field it does not set from the row of that number in its table.
        for (Map.Entry<String, Object> table : root.entrySet())
            if (table.getValue() instanceof List) for (Object o : (List<Object>) table.getValue()) {
                Map<String, Object> row = o instanceof Map ? (Map<String, Object>) o : null;
                Map<String, Object> base = row == null || !row.containsKey("base") ? null : one(table.getKey(), "no", (String) row.remove("base"));
                if (base != null) for (Map.Entry<String, Object> f : base.entrySet()) row.putIfAbsent(f.getKey(), f.getValue());
            }
    }

    public static File dataFile() {
        String p = System.getProperty("standin.data");
        if (p != null) return new File(p);
        File f = new File("stubs/standin/data.json");
        String ts = System.getProperty("javax.net.ssl.trustStore");
        if (!f.isFile() && ts != null) f = new File(new File(ts).getParentFile(), "standin/data.json");
        return f;
    }

    public String setting(String k) { return s(obj("settings"), k); }

    public Map<String, Object> obj(String name) { return (Map<String, Object>) root.get(name); }

    public synchronized List<Map<String, Object>> t(String table) {
        return (List<Map<String, Object>>) root.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public synchronized Map<String, Object> one(String table, String key, String val) {
        if (val == null) return null;
        for (Map<String, Object> r : t(table)) if (val.equals(r.get(key))) return r;
        return null;
    }

    public synchronized Map<String, Object> oneWhere(String table, String k1, String v1, String k2, String v2) {
        List<Map<String, Object>> l = where(table, k1, v1, k2, v2);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Rows whose fields equal the given key/value pairs. */
    public synchronized List<Map<String, Object>> where(String table, String... kv) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : t(table)) {
            boolean ok = true;
            for (int i = 0; i < kv.length; i += 2) ok &= kv[i + 1] != null && kv[i + 1].equals(r.get(kv[i]));
            if (ok) out.add(r);
        }
        return out;
    }

    /** Adds a row with the next free number and wdate = now unless given. */
    public synchronized Map<String, Object> add(String table, Object... kv) {
        long max = 0;
        for (Map<String, Object> r : t(table)) max = Math.max(max, num(s(r, "no")));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("no", String.valueOf(max + 1));
        row.put("wdate", now());
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        t(table).add(row);
        return row;
    }

    public synchronized boolean remove(String table, String no) {
        return t(table).removeIf(r -> no != null && no.equals(r.get("no")));
    }

    public String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public Map<String, Object> member(String email) { return one("members", "email", email); }

    public Map<String, Object> memberByCode(String code) { return one("members", "code", code); }

    /** The member of a session, or null. */
    public Map<String, Object> session(String gs) { return gs == null ? null : member(sessions.get(gs)); }

    public static String s(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v instanceof Double ? String.valueOf(((Double) v).longValue()) : v.toString();
    }

    public static long num(String s) {
        try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; }
    }

    public static String now() { return String.valueOf(System.currentTimeMillis() / 1000); }

    /** Define.gtEnc of the app. */
    public static String enc(String t) {
        return t == null ? "" : t.replace("#", "#0#").replace("\t", "#t#").replace("\"", "#dq#").replaceAll("\r\n|\r|\n", "#n#")
                .replace(":", "#C#").replace(";", "#S#").replace(".", "#e#").replace(",", "#c#").replace("/", "#s#");
    }

    /** Define.gtDec of the app. */
    public static String dec(String t) {
        return t == null ? "" : t.replace("@#TAB#@", "\t").replace("@#D_QUOTA#@", "\"").replace("@#NL#@", "\n").replace("@#COLON#@", ":")
                .replace("@#SEMICOLON#@", ";").replace("@#DOT#@", ".").replace("#t#", "\t").replace("#dq#", "\"").replace("#n#", "\n")
                .replace("#C#", ":").replace("#S#", ";").replace("#e#", ".").replace("#c#", ",").replace("#s#", "/").replace("#0#", "#");
    }
}
