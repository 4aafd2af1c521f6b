/*
 * Sets up TLS using the platform's default key and trust managers. installTLS makes it the
 * process-wide default for HttpsURLConnection, and the other methods return single sockets. Each
 * call builds a new SSLContext. On failure the error is logged and the socket methods return null.
 */
package melvivio.stime.module.util;

import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class SSL {

	public SSL() {
		installTLS();
	}

	public static void installTLS() {
		System.setProperty("https.protocols", "TLS");
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// default trust managers: server certificates are verified by the system
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			Debug.err(e);
		}
	}

	public static SSLSocket createTLSSocket() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			return (SSLSocket) sc.getSocketFactory().createSocket();
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	public static Socket createTLSSocket(Socket s, String host, int port) {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			// The final true makes closing the TLS socket also close the wrapped socket s.
			return (SSLSocket) sc.getSocketFactory().createSocket(s, host, port, true);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}
}
