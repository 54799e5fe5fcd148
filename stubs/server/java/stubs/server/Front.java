package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in's public ports. The JDK's HttpServer refuses a request whose target holds a character
 * that java.net.URI doesn't allow, such as the "|" that the app's OkHttp sends unencoded in
 * blockchain.info queries (active=a|b), and answers 400 before any handler runs. So the public ports
 * (plain, or TLS for https) take the connections, percent-encode those characters in the request line,
 * and hand the request on to the HttpServer on an inner port, one request per connection.
 */
final class Front {

    /** Characters java.net.URI takes as they are in a request target; the others are percent-encoded. */
    private static final String URI_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~!*'();:@&=+$,/?";

    private Front() {
    }

    /** Takes the connections of a bound public socket and hands each on to the inner port. */
    static void serve(ServerSocket socket, int innerPort) {
        daemon("stand-in port " + socket.getLocalPort(), () -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    daemon("stand-in connection", () -> forward(client, innerPort)).start();
                } catch (IOException e) {
                    System.out.println("[stand-in] accept failed on port " + socket.getLocalPort() + ": " + e);
                }
            }
        }).start();
    }

    private static void forward(Socket client, int innerPort) {
        try (Socket outer = client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), innerPort)) {
            InputStream in = new BufferedInputStream(outer.getInputStream());
            byte[] head = readHead(in);
            if (head == null) {
                return;
            }
            OutputStream toInner = inner.getOutputStream();
            toInner.write(rewrite(new String(head, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
            toInner.flush();
            // The body (if any) follows as it comes; the inner server closes after its reply.
            daemon("stand-in body", () -> copy(in, toInner)).start();
            copy(inner.getInputStream(), outer.getOutputStream());
        } catch (IOException e) {
            // the client went away or the TLS handshake failed: nothing to answer
        }
    }

    /** The request head up to and with the blank line, or null when the connection ends first. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        for (int b; (b = in.read()) >= 0; ) {
            head.write(b);
            matched = b == '\n' ? matched + 1 : b == '\r' ? matched : 0;
            if (matched == 2) {
                return head.toByteArray();
            }
        }
        return null;
    }

    /** The head with its target percent-encoded where URI needs it, and "Connection: close". */
    private static String rewrite(String head) {
        String[] lines = head.split("\r?\n");
        String[] requestLine = lines[0].split(" ", 3);
        StringBuilder out = new StringBuilder();
        if (requestLine.length == 3) {
            out.append(requestLine[0]).append(' ').append(encode(requestLine[1])).append(' ').append(requestLine[2]);
        } else {
            out.append(lines[0]);
        }
        out.append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].isEmpty() && !lines[i].regionMatches(true, 0, "Connection:", 0, 11)) {
                out.append(lines[i]).append("\r\n");
            }
        }
        return out.append("Connection: close\r\n\r\n").toString();
    }

    private static String encode(String target) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            boolean escape = c == '%' && isHex(target, i + 1) && isHex(target, i + 2);
            if (URI_CHARS.indexOf(c) >= 0 || escape) {
                out.append(c);
            } else {
                out.append(String.format("%%%02X", c & 0xff));
            }
        }
        return out.toString();
    }

    private static boolean isHex(String text, int i) {
        return i < text.length() && Character.digit(text.charAt(i), 16) >= 0;
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    private static Thread daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        return thread;
    }
}
