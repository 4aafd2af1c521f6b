// Stand-in for the app's backend: request parsing (query, form, multipart, session cookie) and reply writing.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Http {
    /** One uploaded file part. */
    public static final class Part {
        public final String name, filename;
        public final byte[] data;
        Part(String name, String filename, byte[] data) { this.name = name; this.filename = filename; this.data = data; }
    }

    /** A parsed request. */
    public static final class Req {
        public final HttpExchange x;
        public final String path, host, rawQuery;
        public final Map<String, String> p = new LinkedHashMap<>();
        public final List<Part> files = new ArrayList<>();
        public final Store st;

        Req(HttpExchange x, Store st) throws Exception {
            this.x = x;
            this.st = st;
            path = x.getRequestURI().getPath();
            rawQuery = x.getRequestURI().getRawQuery();
            String h = x.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h;
            form(rawQuery);
            byte[] body = readAll(x.getRequestBody());
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8));
        }

        private void form(String q) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int e = kv.indexOf('=');
                String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void multipart(byte[] b, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(b, sep, 0);
            while (at >= 0) {
                int start = at + sep.length;
                if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
                int next = indexOf(b, sep, start);
                if (next < 0) break;
                int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
                int dEnd = next - 2;
                byte[] data = java.util.Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, dEnd));
                String name = attr(head, "name"), filename = attr(head, "filename");
                if (filename != null) files.add(new Part(name, filename, data));
                else p.put(name, new String(data, StandardCharsets.UTF_8));
                at = next;
            }
        }

        private static String attr(String head, String key) {
            int i = head.indexOf("; " + key + "=\"");
            if (i < 0) return null;
            i += key.length() + 4;
            return head.substring(i, head.indexOf('"', i));
        }

        /** A parameter, "" when absent. */
        public String p(String k) { String v = p.get(k); return v == null ? "" : v; }

        public String mode() { return p.containsKey("mode") ? p("mode") : p("header"); }

        /** The session of the COBEE_AUTH cookie, else of a gsession parameter. */
        public String gs() {
            String c = x.getRequestHeaders().getFirst("Cookie");
            if (c != null) for (String part : c.split(";")) {
                part = part.trim();
                if (part.startsWith("COBEE_AUTH=Cx")) return part.substring(13);
            }
            return p.get("gsession");
        }

        /** The member signed in by this request, or null. */
        public Map<String, Object> me() { return st.session(gs()); }

        public Part file(String name) {
            for (Part f : files) if (f.name.equals(name)) return f;
            return null;
        }
    }

    /** A binary reply. */
    public static final class Bytes {
        final String type;
        final byte[] data;
        Bytes(String type, byte[] data) { this.type = type; this.data = data; }
    }

    /** A redirect reply. */
    public static final class Redirect {
        final String location, cookie;
        Redirect(String location, String cookie) { this.location = location; this.cookie = cookie; }
    }

    /** An HTML page reply. */
    public static final class Html {
        final int status;
        final String text;
        Html(int status, String text) { this.status = status; this.text = text; }
    }

    static void send(HttpExchange x, Object out) throws Exception {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        if (out instanceof Bytes) { type = ((Bytes) out).type; body = ((Bytes) out).data; }
        else if (out instanceof Html) { status = ((Html) out).status; type = "text/html; charset=utf-8"; body = ((Html) out).text.getBytes(StandardCharsets.UTF_8); }
        else if (out instanceof Redirect) {
            Redirect r = (Redirect) out;
            x.getResponseHeaders().add("Location", r.location);
            if (r.cookie != null) x.getResponseHeaders().add("Set-Cookie", r.cookie);
            status = 302;
            body = new byte[0];
        } else if (out instanceof Map || out instanceof List) { type = "application/json; charset=utf-8"; body = Json.write(out).getBytes(StandardCharsets.UTF_8); }
        else if (out == null) { status = 404; body = "not found".getBytes(StandardCharsets.UTF_8); }
        else body = out.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
