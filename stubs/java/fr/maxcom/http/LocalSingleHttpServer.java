// Stand-in for the fr.maxcom libmedia jar (not served): a small HTTP server on 127.0.0.1 that
// serves one local file, decrypted on the fly through the CipherFactory's stream cipher, so a
// media player can read a file that is stored encrypted. It honours Range requests the way a
// media player sends them (bytes=a-b, bytes=a-, bytes=-n).
package fr.maxcom.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Cipher;

public class LocalSingleHttpServer {
    private static final int BLOCK = 16;
    private final ServerSocket mSocket;
    private CipherFactory mCipherFactory;
    private volatile String mPath;
    private volatile String mUrlPath;

    public LocalSingleHttpServer() throws IOException {
        mSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
    }

    public void setCipherFactory(CipherFactory factory) {
        mCipherFactory = factory;
    }

    public void start() {
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mSocket.isClosed()) {
                    try {
                        final Socket client = mSocket.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "LocalSingleHttpServer-client");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return; // stopped
                    }
                }
            }
        }, "LocalSingleHttpServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** Makes path the file this server serves and gives the URL to read it from. */
    public String getURL(String path) {
        mPath = path;
        mUrlPath = "/" + URLEncoder.encode(new File(path).getName(), StandardCharsets.UTF_8).replace("+", "%20");
        return "http://127.0.0.1:" + mSocket.getLocalPort() + mUrlPath;
    }

    public void stop() {
        try {
            mSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] request = readLine(in).split(" ");
            String range = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = line.substring(colon + 1).trim();
                }
            }
            if (request.length < 2 || !(request[0].equals("GET") || request[0].equals("HEAD"))) {
                head(out, "405 Method Not Allowed", 0, null);
                return;
            }
            String path = mPath;
            String target = URLDecoder.decode(request[1], StandardCharsets.UTF_8);
            File file = path == null ? null : new File(path);
            if (file == null || !target.equals(URLDecoder.decode(mUrlPath, StandardCharsets.UTF_8)) || !file.isFile()) {
                head(out, "404 Not Found", 0, null);
                return;
            }
            long total = file.length();
            long first = 0;
            long last = total - 1;
            boolean partial = false;
            if (range != null && range.toLowerCase(Locale.ROOT).startsWith("bytes=")) {
                String spec = range.substring(6).split(",")[0].trim();
                int dash = spec.indexOf('-');
                try {
                    if (dash == 0) {
                        first = Math.max(0, total - Long.parseLong(spec.substring(1)));
                    } else {
                        first = Long.parseLong(spec.substring(0, dash));
                        if (dash < spec.length() - 1) {
                            last = Math.min(last, Long.parseLong(spec.substring(dash + 1)));
                        }
                    }
                    partial = true;
                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                    first = 0; // a range we cannot read: send the whole file
                }
                if (partial && (first >= total || first > last)) {
                    head(out, "416 Range Not Satisfiable", 0, "Content-Range: bytes */" + total + "\r\n");
                    return;
                }
            }
            long length = last - first + 1;
            String type = URLConnection.guessContentTypeFromName(file.getName());
            String extra = "Content-Type: " + (type != null ? type : "video/mp4") + "\r\n"
                    + (partial ? "Content-Range: bytes " + first + "-" + last + "/" + total + "\r\n" : "");
            head(out, partial ? "206 Partial Content" : "200 OK", length, extra);
            if (request[0].equals("GET")) {
                body(out, file, first, length);
            }
            out.flush();
        } catch (IOException | GeneralSecurityException e) {
            // the player closed the connection, or the file cannot be decrypted
        }
    }

    private static void head(OutputStream out, String status, long length, String extra) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nAccept-Ranges: bytes\r\nContent-Length: " + length
                + "\r\n" + (extra != null ? extra : "") + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Writes length plain bytes from offset first: the stream cipher is set to the block holding it. */
    private void body(OutputStream out, File file, long first, long length) throws IOException, GeneralSecurityException {
        long blockStart = first - first % BLOCK;
        int skip = (int) (first - blockStart);
        Cipher cipher = null;
        if (mCipherFactory != null) {
            cipher = mCipherFactory.getCipher();
            if (blockStart > 0) {
                cipher = mCipherFactory.rebaseCipher(counterAt(cipher.getIV(), blockStart / BLOCK));
            }
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(blockStart);
            byte[] buf = new byte[8192];
            long left = length;
            int n;
            while (left > 0 && (n = raf.read(buf)) != -1) {
                byte[] plain = cipher != null ? cipher.update(buf, 0, n) : buf;
                int count = cipher != null ? (plain == null ? 0 : plain.length) : n;
                if (count == 0) {
                    continue;
                }
                int from = Math.min(skip, count);
                skip -= from;
                int write = (int) Math.min(left, count - from);
                out.write(plain, from, write);
                left -= write;
            }
        }
    }

    /** The CTR counter block that lies the given number of blocks after iv. */
    private static byte[] counterAt(byte[] iv, long blocks) {
        BigInteger counter = new BigInteger(1, iv).add(BigInteger.valueOf(blocks))
                .mod(BigInteger.ONE.shiftLeft(iv.length * 8));
        byte[] raw = counter.toByteArray();
        byte[] result = new byte[iv.length];
        int copy = Math.min(raw.length, iv.length);
        System.arraycopy(raw, raw.length - copy, result, iv.length - copy, copy);
        return result;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
