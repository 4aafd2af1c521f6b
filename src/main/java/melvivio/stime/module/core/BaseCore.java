package melvivio.stime.module.core;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.SSL;
import melvivio.stime.module.util.TyaProtocol;

/**
 * The reader runs on the background thread. Parsed messages reach the UI thread through
 * publishProgress, onProgressUpdate and updateUI.
 */
public abstract class BaseCore extends AsyncTask<String, SegioMessage, SegioMessage> {

    public enum CORE_TYPE {
        GC, SC, SA
    }

    private final static int TIMEOUT = 10000;

    protected String host;
    protected int port;
    protected boolean isSSL;
    protected Socket socket;

    protected DataInputStream dis;
    protected DataOutputStream dos;

    protected ByteArrayOutputStream baos = new ByteArrayOutputStream();

    protected SegioMessage lastMsg;

    public void setHost(String host, int port, boolean isSSL) {
        this.isSSL = isSSL;
        this.host = host;
        this.port = port;
    }

    // CONNECT TO SERVER
    protected boolean connect() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);

            if (socket.isConnected()) {
                if (isSSL) {
                    // TLS is layered over the already connected plain socket. The handshake is
                    // bounded by the 10 s read timeout.
                    socket = SSL.createTLSSocket(socket, null, -1);
                    socket.setSoTimeout(TIMEOUT);
                    ((SSLSocket) socket).startHandshake();
                }

                dis = new DataInputStream(socket.getInputStream());
                dos = new DataOutputStream(socket.getOutputStream());
                // A timeout of 0 makes reads block indefinitely, so readMessage waits until data
                // arrives, the stream ends or the socket fails.
                socket.setSoTimeout(0);

                return true;
            }
        } catch (Exception e) {
            Debug.err("Socket Connect: " + e.getMessage());
        }

        return false;
    }

    // WRITE STRING
    public void write(String msg) throws Exception {
        // The protocol is newline-delimited, so each write is exactly one UTF-8 line.
        msg += "\n";
        dos.write(msg.getBytes("UTF-8"));
        dos.flush();
    }

    @Override
    protected void onProgressUpdate(SegioMessage... sm) {
        try {
            if (sm != null && sm.length > 0) {
                updateUI(sm[0]);
            }
        } catch (Exception e) {
            Debug.err(e);
        }
    }

    protected byte[] readMessage() throws Exception {
        byte[] bytes = new byte[1024 * 32];
        int length;

        // This loop returns only on end of stream or interrupt. A read error propagates to the
        // caller.
        while (!Thread.currentThread().isInterrupted()) {
            if ((length = dis.read(bytes)) < 0) {
                // DISCONNECTED FROM CORE
                Debug.log("CORE_READ_ZERO - BREAK!");
                break;
            } else {
                // '\n' ends a message and '\r' is dropped, so CRLF lines also work. Partial lines
                // stay in baos across reads, so one message may span several 32 KB reads.
                for (int len = 0; len < length; len++) {
                    if (bytes[len] == '\n') {
                        try {
                            // The line is decoded only once complete, so multi-byte UTF-8
                            // characters split across reads stay intact.
                            String buff = new String(baos.toByteArray(), "UTF-8").trim();
                            // baos is reset before decoding and dispatch, so a line that fails is
                            // not carried into the next one.
                            baos.reset();

                            String buffer = TyaProtocol.gtDec(buff);

                            lastMsg = new SegioMessage(buffer);

                            if (!lastMsg.getHeader().isEmpty()) {
                                process(lastMsg);
                            }
                        } catch (Exception e) {
                            // A failing line is logged and skipped, and the connection keeps
                            // reading.
                            Debug.err(e);
                        }
                    } else {
                        if (bytes[len] != '\r')
                            baos.write(bytes[len]);
                    }
                }
            }
        }

        return null;
    }

    protected abstract void process(SegioMessage segioMessage) throws Exception;

    protected abstract void updateUI(SegioMessage segioMessage) throws Exception;

    public abstract void quit() throws Exception;

    public boolean isClosed() {
        // This also reports closed before connect() has created a socket.
        return (socket == null || socket.isClosed() || !socket.isConnected()) ? true : false;
    }
}
