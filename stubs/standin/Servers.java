// Stand-in servers of the app: starts the backend on HTTPS 443 and HTTP 80 (one handler for every host name the
// hosts file stubs/hosts maps here; certificate from stubs/standin.jks, password "standin"), the lobby socket (GT)
// and the event channel socket (ST) on the ports named in stubs/standin/data.json (settings gt_port, st_port).
// Other ports: -Dstandin.https.port, -Dstandin.http.port, -Dstandin.gt.port, -Dstandin.st.port.
// Tests call Servers.start() (idempotent); `java standin.Servers <pidfile>` runs them until killed.
package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {
    private static boolean started;
    private static Store store;

    private Servers() { }

    /** The running store (null before start), for callers that need to look at the server's data. */
    public static Store store() { return store; }

    /** Starts every stand-in once per JVM; a port already taken is taken to be a stand-in that runs there. */
    public static synchronized void start() {
        if (started) return;
        try {
            Store st = new Store(Store.dataFile());
            Backend backend = new Backend(st);
            Game game = new Game(st, backend);
            int https = Integer.getInteger("standin.https.port", 443), http = Integer.getInteger("standin.http.port", 80);
            try {
                HttpsServer s = HttpsServer.create(new InetSocketAddress(https), 64);
                s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                s.createContext("/", backend);
                s.setExecutor(Executors.newCachedThreadPool(daemons()));
                s.start();
            } catch (BindException e) { log("port " + https + " taken; using the stand-in there"); }
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(http), 64);
                s.createContext("/", backend);
                s.setExecutor(Executors.newCachedThreadPool(daemons()));
                s.start();
            } catch (BindException e) { log("port " + http + " taken; using the stand-in there"); }
            for (String key : new String[]{"gt_port", "st_port"}) {
                st.obj("settings").put(key, System.getProperty("standin." + key.replace('_', '.'), st.setting(key)));
                int port = Integer.parseInt(st.setting(key));
                try {
                    ServerSocket ss = new ServerSocket(port);
                    if (key.equals("gt_port")) game.serveLobby(ss); else game.serveChannel(ss);
                } catch (BindException e) { log("port " + port + " taken; using the stand-in there"); }
            }
            store = st;
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers failed to start", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.trustStore", "stubs/standin.jks"));
        char[] pw = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(path)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static java.util.concurrent.ThreadFactory daemons() {
        return r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; };
    }

    private static void log(String msg) { System.err.println("[standin] " + msg); }

    /** Starts the stand-ins, writes this process's PID to the file given and runs until killed. */
    public static void main(String[] args) throws Exception {
        start();
        if (args.length > 0) Files.write(new File(args[0]).toPath(), String.valueOf(ProcessHandle.current().pid()).getBytes());
        log("stand-in servers running (pid " + ProcessHandle.current().pid() + ")");
        Thread.currentThread().join();
    }
}
