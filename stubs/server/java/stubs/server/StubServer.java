/*
 * Stand-in for the app's server (the real one can't be had). HTTPS on 443 and HTTP on 80, on
 * 127.0.0.1; the app reaches it through stubs/server/hosts (-Djdk.net.hosts.file) and trusts its
 * certificate, made by stubs/server/make-cert.sh (-Djavax.net.ssl.trustStore). The catalogue is
 * stubs/server/catalogue.json; what the app posts is kept in memory. Every host in the hosts file
 * reaches the same handlers, chosen by path. Params are form fields (body and query string).
 *
 * Endpoints (params -> answer):
 *  /user/login            hp (phone or email), password, imei -> status, message, user{user_id, hp, email, name,
 *                         company_id, avatar, ktp, alamat, is_alumni, is_active, timezone, imei, ref_code}
 *  /user/register         nama, hp, email, password, password2, imei -> status, message, register_info{s_user_id, ...}
 *                         (refuses a phone or email already taken)
 *  /user/request          POST email -> status, message (a reset request); GET: the reset page
 *  /user/update_biodata   api_hp, nama, email, alamat, ktp, is_alumni -> status, message
 *  /user/profile_foto     api_hp, foto (Base64 image) -> status, message, url_foto
 *  /user/input            api_hp, id, gcm (push token) -> status, message
 *  /feedback/input        any fields -> status, message
 *  /training/get_json_children      api_hp -> master[program{id, nama, urut, icon, info, detail[course{id, nama, urut,
 *                                   info, icon, video_intro, is_boleh_akses}]}]
 *  /training_level/get_json         api_hp -> master[course{id, nama, info, icon, urut, video_intro, m_training_id,
 *                                   is_boleh_akses, videos[...]}] (video: id, m_training_level_id, m_training_id,
 *                                   m_resource_icon, m_resource_nama, info, m_resource_value, is_viewed,
 *                                   is_boleh_akses, urut, m_jenisresource_id, m_resource_id, m_resource_durasi)
 *  /training/my_programs            api_hp -> master[{id, nama, urut, jumlah_video, played_video, icon, info}]
 *  /resource/set_viewed_user        api_hp, m_resource_id -> status, ok, message
 *  /resource/set_viewed_user_csv    api_hp, m_resource_id_csv -> status, ok, message
 *  /resource/vids/get_size          api_hp, m_resource_id, size (240|360|480|720) -> ok, video_url (ok 0 without access;
 *                                   trailers, jenis 10, always play)
 *  /paketprogram/get_json_children  -> master[{id, icon, nama, info, harga, detail[{id, m_training_id, m_training_nama,
 *                                   m_training_icon, jumlah_video, m_paketprogram_id}]}]
 *  /paketprogram/get_json_and_promo api_hp -> master[{id, icon, nama, info, harga, promo_id, promo_title, promo_content,
 *                                   promo_diskon, harga_setelah_diskon, is_ordered, is_paid, qty_bulan_berlaku, tgl_habis}]
 *  /promo/get_gallery_partner_json  -> result{partner[{id, icon, info, nama, url}], promo[{id, content, icon, title, info,
 *                                   max_kuota_user_ambil, diskon_persen, diskon_harga, m_paketprogram_id,
 *                                   m_paketprogram_nama, m_paketprogram_harga}]}
 *  /util/app_top_content            -> models{inspirasi{id, title, quote, content, info, icon}, promo[same fields]}
 *  /person/ref/stat                 api_email -> ok, master{s_user_id_agent, s_user_email_agent, jumlah_ref, jumlah_transaksi}
 *  /person/ref/kirim_email          ref_code, to_email, from_name, from_email -> status, ok, message
 *  /order/addnew                    api_hp, m_paketprogram_id[, bank] -> status, ok, message, id, nomor, bank, va_number,
 *                                   company_code, pdf_url, payment_url, order{the order/mine fields}
 *  /order/mine                      api_hp -> master[{id, nomor, nomor_urut, m_paketprogram_id, s_user_id, s_user_hp,
 *                                   u_person_nama, m_paketprogram_nama, harga_paketprogram, diskon, harga_setelah_diskon,
 *                                   m_promo_title, is_sudah_bayar, bayar_at, created_at, t_order_status_id}]
 *  /order/upload_foto_bukti_pembayaran  api_hp, nomor (or id), foto (Base64) -> status, ok, message, url_foto
 *                                   (an order with a receipt goes from status 1 to 4, "on process"; never to paid)
 *  /order, /order/{nomor}           the payment page (MERCHANT_BASE_URL) of an order;  /order/pdf/{nomor}.pdf its PDF
 *  /files/img/*.png, /upload/images/**.png   placeholder images;  /files/video/{resource}_{size}.mp4,
 *  /files/intro/{course}.mp4 small video files;  /files/avatar/*, /files/receipt/* the uploaded images
 *  /go/{ref_code}                   referral link: redirects to the store page
 *  /stub/pay?nomor=  /stub/reset  /stub/state   for tests only: mark an order paid, reload the data, dump what was posted
 * Order status (t_order_status_id): 1 created, 2 paid, 3 cancelled, 4 on process, 5 failed.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final String IMG = "https://api.example/files/img/";
    static final String VIDEO = "https://api.learning-portal.example/files/video/";
    static final String INTRO = "https://api.example/files/intro/";
    static final String MERCHANT = "https://premium.app.example/order";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int[] SIZES = {240, 360, 480, 720};

    private static List<HttpServer> servers;
    private static boolean verbose;
    private static final Object LOCK = new Object();

    // catalogue and what the app posted during this run
    private static Map<String, Object> cat;
    private static List<Map<String, Object>> users, orders, invites, feedback;
    private static List<String> resetRequests;

    public static void main(String[] args) throws Exception {
        verbose = true;
        ensureStarted();
        new CountDownLatch(1).await();
    }

    /** Starts the server once in this JVM; when its ports are taken by a running instance, uses that one. */
    public static synchronized void ensureStarted() {
        if (servers != null) return;
        servers = new ArrayList<>();
        try {
            InetAddress lo = InetAddress.getByAddress("localhost", new byte[]{127, 0, 0, 1});
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.server.https.port", 443)), 50);
            servers.add(https);
            HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.server.http.port", 80)), 50);
            servers.add(http);
            String ks = System.getProperty("stub.server.keystore", "target/stub-server.p12");
            char[] pw = System.getProperty("stub.server.keystore.password", "changeit").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(store, pw);
            // the JVM's own TLS provider (under Robolectric that is Conscrypt: SunJSSE fails there)
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            reset();
            // started from a daemon thread, so its dispatcher threads are daemons too: a test JVM can end
            Thread starter = new Thread(() -> {
                for (HttpServer s : servers) {
                    s.createContext("/", StubServer::handle);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stub-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            log("stub server listening (https " + https.getAddress() + ", http " + http.getAddress() + ")");
        } catch (BindException e) {
            for (HttpServer s : servers) s.stop(0);
            log("stub server ports taken: using the instance already running");
        } catch (Exception e) {
            for (HttpServer s : servers) s.stop(0);
            servers = null;
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /** For tests: marks an order paid (status 2) on the running server, in-process or not. */
    public static String markPaid(String nomor) {
        return admin("pay?nomor=" + enc(nomor));
    }

    /** For tests: drops what was posted and reloads the catalogue. */
    public static String resetState() {
        return admin("reset");
    }

    /** For tests: what the app posted (users, tokens, viewed videos, orders, receipts, invites...) as JSON. */
    public static String state() {
        return admin("state");
    }

    private static String admin(String op) {
        try {
            int port = Integer.getInteger("stub.server.https.port", 443);
            URL url = new URL("https://premium.app.example" + (port == 443 ? "" : ":" + port) + "/stub/" + op);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static void reset() throws Exception {
        synchronized (LOCK) {
            String file = System.getProperty("stub.server.data", "stubs/server/catalogue.json");
            cat = (Map<String, Object>) new Json(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).value();
            users = new ArrayList<>();
            orders = new ArrayList<>();
            invites = new ArrayList<>();
            feedback = new ArrayList<>();
            resetRequests = new ArrayList<>();
            for (Map<String, Object> u : list(cat, "users")) {
                addUser(s(u, "nama"), s(u, "hp"), s(u, "email"), s(u, "password"), "");
                Map<String, Object> nu = users.get(users.size() - 1);
                nu.put("alamat", u.get("alamat"));
                nu.put("ktp", u.get("ktp"));
                nu.put("is_alumni", u.get("is_alumni"));
            }
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Raw {
        final int code;
        final String type;
        final byte[] body;
        final String location;

        Raw(int code, String type, byte[] body, String location) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Object out;
            synchronized (LOCK) {
                out = route(ex.getRequestMethod(), path, p);
            }
            Raw r = out == null ? new Raw(404, "text/plain", "not found".getBytes(), null)
                    : out instanceof Raw ? (Raw) out
                    : new Raw(200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8), null);
            log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + r.code);
            ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) new Json(body).value();
            for (Map.Entry<String, Object> e : m.entrySet()) p.put(e.getKey(), String.valueOf(e.getValue()));
        } else {
            form(body, p);
        }
        return p;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static Object route(String method, String path, Map<String, String> p) throws Exception {
        Map<String, Object> u = user(p.get("api_hp"));
        switch (path) {
            case "/user/login": return login(p);
            case "/user/register": return register(p);
            case "/user/request": return method.equals("GET") ? resetPage() : forgot(p);
            case "/user/update_biodata": return biodata(u, p);
            case "/user/profile_foto": return avatar(u, p);
            case "/user/input": return token(u, p);
            case "/feedback/input": feedback.add(new LinkedHashMap<>(p)); return status(1, "Terima kasih");
            case "/training/get_json_children": return master(programs(u));
            case "/training_level/get_json": return master(courses(u));
            case "/training/my_programs": return master(myPrograms(u));
            case "/resource/set_viewed_user": return viewed(u, p.get("m_resource_id"));
            case "/resource/set_viewed_user_csv": return viewed(u, p.get("m_resource_id_csv"));
            case "/resource/vids/get_size": return videoUrl(u, p);
            case "/paketprogram/get_json_children": return master(packages());
            case "/paketprogram/get_json_and_promo": return master(packagesWithPromo(u));
            case "/promo/get_gallery_partner_json": return gallery();
            case "/util/app_top_content": return topContent();
            case "/person/ref/stat": return refStat(p);
            case "/person/ref/kirim_email": return invite(p);
            case "/order/addnew": return newOrder(u, p);
            case "/order/mine": return master(myOrders(u));
            case "/order/upload_foto_bukti_pembayaran": return receipt(u, p);
            case "/order": return payPage(p.get("nomor"));
            case "/stub/pay": return pay(p.get("nomor"));
            case "/stub/reset": reset(); return status(1, "reset");
            case "/stub/state": return dump();
            default: break;
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        String name = last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
        if (path.startsWith("/files/img/") || path.startsWith("/upload/images/")) {
            return last.endsWith(".png") ? new Raw(200, "image/png", png(path), null) : null;
        }
        if (path.startsWith("/files/video/")) return videoFile(name);
        if (path.startsWith("/files/intro/")) {
            return course(toInt(name)) == null ? null : new Raw(200, "video/mp4", videoBytes(toInt(name), 240), null);
        }
        if (path.startsWith("/files/avatar/")) {
            Map<String, Object> owner = byId(users, toInt(name.split("-")[0]));
            return owner == null || owner.get("foto") == null ? null : new Raw(200, "image/jpeg", (byte[]) owner.get("foto"), null);
        }
        if (path.startsWith("/files/receipt/")) {
            Map<String, Object> o = order(name);
            return o == null || o.get("receipt") == null ? null : new Raw(200, "image/jpeg", (byte[]) o.get("receipt"), null);
        }
        if (path.startsWith("/order/pdf/")) return order(name) == null ? null : new Raw(200, "application/pdf", pdf(order(name)), null);
        if (path.startsWith("/order/")) return payPage(last);
        if (path.startsWith("/go/")) {
            return new Raw(302, "text/plain", new byte[0], "https://play.google.com/store/apps/details?id=esq165.co.id&referrer=" + enc(last));
        }
        return null;
    }

    // ---------------------------------------------------------------- users

    static Map<String, Object> user(String hpOrEmail) {
        if (hpOrEmail == null || hpOrEmail.trim().isEmpty()) return null;
        for (Map<String, Object> u : users) {
            if (hpOrEmail.equals(u.get("hp")) || hpOrEmail.equalsIgnoreCase(s(u, "email"))) return u;
        }
        return null;
    }

    static Map<String, Object> addUser(String nama, String hp, String email, String password, String imei) {
        Map<String, Object> u = new LinkedHashMap<>();
        int id = users.size() + 1;
        u.put("id", id);
        u.put("hp", hp);
        u.put("email", email);
        u.put("password", password);
        u.put("nama", nama);
        u.put("alamat", "");
        u.put("ktp", "");
        u.put("is_alumni", "0");
        u.put("imei", imei);
        u.put("avatar", "");
        u.put("ref_code", "REF" + (1000 + id));
        u.put("gcm", null);
        u.put("viewed", new LinkedHashSet<Integer>());
        users.add(u);
        return u;
    }

    static Map<String, Object> userInfo(Map<String, Object> u, String idKey) {
        return obj(idKey, String.valueOf(u.get("id")), "hp", u.get("hp"), "email", u.get("email"), "name", u.get("nama"),
                "company_id", "1", "avatar", u.get("avatar"), "ktp", u.get("ktp"), "alamat", u.get("alamat"),
                "is_alumni", u.get("is_alumni"), "is_active", 1, "timezone", "Asia/Jakarta", "imei", u.get("imei"),
                "ref_code", u.get("ref_code"));
    }

    static Object login(Map<String, String> p) {
        Map<String, Object> u = user(p.get("hp"));
        if (u == null) return status(0, "Akun <b>" + esc(p.get("hp")) + "</b> tidak ditemukan");
        if (!u.get("password").equals(p.get("password"))) return status(0, "Password salah");
        if (p.get("imei") != null) u.put("imei", p.get("imei"));
        Map<String, Object> r = status(1, "Login berhasil");
        r.put("user", userInfo(u, "user_id"));
        return r;
    }

    static Object register(Map<String, String> p) {
        String hp = p.getOrDefault("hp", "").trim(), email = p.getOrDefault("email", "").trim();
        String pw = p.getOrDefault("password", "");
        if (p.getOrDefault("nama", "").trim().isEmpty() || hp.isEmpty() || email.isEmpty() || pw.isEmpty()) {
            return status(0, "Data pendaftaran belum lengkap");
        }
        if (!pw.equals(p.get("password2"))) return status(0, "Konfirmasi password tidak sama");
        if (user(hp) != null) return status(0, "Nomor HP sudah terdaftar");
        if (user(email) != null) return status(0, "Email sudah terdaftar");
        Map<String, Object> u = addUser(p.get("nama").trim(), hp, email, pw, p.getOrDefault("imei", ""));
        Map<String, Object> r = status(1, "Pendaftaran berhasil");
        r.put("register_info", userInfo(u, "s_user_id"));
        return r;
    }

    static Object forgot(Map<String, String> p) {
        Map<String, Object> u = user(p.get("email"));
        if (u == null || !s(u, "email").equalsIgnoreCase(p.get("email"))) return status(0, "Email tidak terdaftar");
        resetRequests.add(s(u, "email"));
        return status(1, "Petunjuk reset password dikirim ke " + u.get("email"));
    }

    static Raw resetPage() {
        return html("Reset password", "<form method='post' action='/user/request'><input name='email' type='email'>"
                + "<button>Kirim</button></form>");
    }

    static Object biodata(Map<String, Object> u, Map<String, String> p) {
        if (u == null) return status(0, "User tidak dikenal");
        String email = p.get("email");
        Map<String, Object> other = email == null ? null : user(email);
        if (other != null && other != u) return status(0, "Email sudah dipakai");
        for (String[] k : new String[][]{{"nama", "nama"}, {"email", "email"}, {"alamat", "alamat"}, {"ktp", "ktp"}, {"is_alumni", "is_alumni"}}) {
            if (p.containsKey(k[0])) u.put(k[1], p.get(k[0]));
        }
        return status(1, "Biodata disimpan");
    }

    static Object avatar(Map<String, Object> u, Map<String, String> p) {
        byte[] img = image(p.get("foto"));
        if (u == null || img == null) return status(0, "Foto tidak diterima");
        u.put("foto", img);
        int n = (Integer) u.getOrDefault("foto_n", 0) + 1;
        u.put("foto_n", n);
        u.put("avatar", "https://service.example/files/avatar/" + u.get("id") + "-" + n + ".jpg");
        Map<String, Object> r = status(1, "Foto disimpan");
        r.put("url_foto", u.get("avatar"));
        return r;
    }

    static Object token(Map<String, Object> u, Map<String, String> p) {
        if (u == null || p.get("gcm") == null || p.get("gcm").isEmpty()) return status(0, "Token tidak diterima");
        u.put("gcm", p.get("gcm"));
        return status(1, "Token disimpan");
    }

    // ---------------------------------------------------------------- programs, courses, videos

    static Map<String, Object> course(int id) {
        for (Map<String, Object> pr : list(cat, "programs")) {
            for (Map<String, Object> c : list(pr, "courses")) if (i(c, "id") == id) return c;
        }
        return null;
    }

    static Map<String, Object> programOf(Map<String, Object> course) {
        for (Map<String, Object> pr : list(cat, "programs")) if (list(pr, "courses").contains(course)) return pr;
        return null;
    }

    /** [program, course, video] of a resource id, or null. */
    static List<Map<String, Object>> resource(int rid) {
        for (Map<String, Object> pr : list(cat, "programs")) {
            for (Map<String, Object> c : list(pr, "courses")) {
                for (Map<String, Object> v : list(c, "videos")) {
                    if (i(v, "resource_id") == rid) return List.of(pr, c, v);
                }
            }
        }
        return null;
    }

    /** Programs the user may watch: those of packages in paid orders that have not expired. */
    static Set<Integer> paidPrograms(Map<String, Object> u) {
        Set<Integer> out = new LinkedHashSet<>();
        for (Map<String, Object> o : orders) {
            if (o.get("user") != u || i(o, "t_order_status_id") != 2) continue;
            Map<String, Object> pk = byId(list(cat, "packages"), i(o, "m_paketprogram_id"));
            LocalDate end = expiry(o, pk);
            if (end == null || !end.isBefore(LocalDate.now())) {
                for (Object pid : (List<?>) pk.get("programs")) out.add(((Number) pid).intValue());
            }
        }
        return out;
    }

    static LocalDate expiry(Map<String, Object> order, Map<String, Object> pk) {
        int months = i(pk, "bulan_berlaku");
        return months == 0 ? null : ((LocalDateTime) order.get("paid_at")).toLocalDate().plusMonths(months);
    }

    static int access(Map<String, Object> u, Map<String, Object> course) {
        return Boolean.TRUE.equals(course.get("gratis")) || paidPrograms(u).contains(i(programOf(course), "id")) ? 1 : 0;
    }

    static boolean viewed(Map<String, Object> u, Map<String, Object> video) {
        return u != null && ((Set<?>) u.get("viewed")).contains(i(video, "resource_id"));
    }

    static List<Object> programs(Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> pr : list(cat, "programs")) {
            List<Object> detail = new ArrayList<>();
            for (Map<String, Object> c : list(pr, "courses")) {
                detail.add(obj("id", c.get("id"), "nama", c.get("nama"), "urut", c.get("urut"), "info", c.get("info"),
                        "icon", IMG + "course-" + c.get("id") + ".png", "video_intro", INTRO + c.get("id") + ".mp4",
                        "is_boleh_akses", access(u, c)));
            }
            out.add(obj("id", pr.get("id"), "nama", pr.get("nama"), "urut", pr.get("urut"),
                    "icon", IMG + "program-" + pr.get("id") + ".png", "info", pr.get("info"), "detail", detail));
        }
        return out;
    }

    static List<Object> courses(Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> pr : list(cat, "programs")) {
            for (Map<String, Object> c : list(pr, "courses")) {
                int akses = access(u, c);
                List<Object> videos = new ArrayList<>();
                for (Map<String, Object> v : list(c, "videos")) {
                    videos.add(obj("id", v.get("id"), "m_training_level_id", c.get("id"), "m_training_id", pr.get("id"),
                            "m_resource_icon", IMG + "video-" + v.get("id") + ".png", "m_resource_nama", v.get("nama"),
                            "info", v.get("info"), "m_resource_value", VIDEO + v.get("resource_id") + "_360.mp4",
                            "is_viewed", viewed(u, v) ? 1 : 0, "is_boleh_akses", akses, "urut", v.get("urut"),
                            "m_jenisresource_id", v.get("jenis"), "m_resource_id", v.get("resource_id"),
                            "m_resource_durasi", v.get("durasi")));
                }
                out.add(obj("id", c.get("id"), "nama", c.get("nama"), "info", c.get("info"),
                        "icon", IMG + "course-" + c.get("id") + ".png", "urut", c.get("urut"),
                        "video_intro", INTRO + c.get("id") + ".mp4", "m_training_id", pr.get("id"),
                        "is_boleh_akses", akses, "videos", videos));
            }
        }
        return out;
    }

    static List<Object> myPrograms(Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> pr : list(cat, "programs")) {
            int total = 0, played = 0;
            for (Map<String, Object> c : list(pr, "courses")) {
                for (Map<String, Object> v : list(c, "videos")) {
                    total++;
                    if (viewed(u, v)) played++;
                }
            }
            out.add(obj("id", pr.get("id"), "nama", pr.get("nama"), "urut", pr.get("urut"), "jumlah_video", total,
                    "played_video", played, "icon", IMG + "program-" + pr.get("id") + ".png", "info", pr.get("info")));
        }
        return out;
    }

    static boolean playable(Map<String, Object> u, List<Map<String, Object>> res) {
        return i(res.get(2), "jenis") == 10 || access(u, res.get(1)) == 1;
    }

    static Object viewed(Map<String, Object> u, String ids) {
        if (u == null) return status(0, "User tidak dikenal");
        if (ids == null || ids.trim().isEmpty()) return status(0, "Tidak ada video");
        List<Integer> ok = new ArrayList<>();
        for (String id : ids.split(",")) {
            List<Map<String, Object>> res = resource(toInt(id.trim()));
            if (res == null || !playable(u, res)) return status(0, "Video " + id.trim() + " tidak dapat diakses");
            ok.add(toInt(id.trim()));
        }
        @SuppressWarnings("unchecked")
        Set<Integer> seen = (Set<Integer>) u.get("viewed");
        seen.addAll(ok);
        return status(1, ok.size() + " video ditandai");
    }

    static Object videoUrl(Map<String, Object> u, Map<String, String> p) {
        int rid = toInt(p.get("m_resource_id"));
        int size = toInt(p.get("size"));
        List<Map<String, Object>> res = resource(rid);
        if (res == null || !validSize(size)) return status(0, "Video tidak ditemukan");
        if (!playable(u, res)) return status(0, "Video belum dapat diakses, silakan beli paketnya");
        Map<String, Object> r = status(1, "OK");
        r.put("video_url", VIDEO + rid + "_" + size + ".mp4");
        return r;
    }

    static boolean validSize(int size) {
        for (int s : SIZES) if (s == size) return true;
        return false;
    }

    static Raw videoFile(String name) {
        String[] part = name.split("_");
        if (part.length != 2 || resource(toInt(part[0])) == null || !validSize(toInt(part[1]))) return null;
        return new Raw(200, "video/mp4", videoBytes(toInt(part[0]), toInt(part[1])), null);
    }

    /** A small file per video and resolution: an MP4 'ftyp' box, then bytes that follow from the id. */
    static byte[] videoBytes(int id, int size) {
        byte[] b = new byte[size * 40];
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(head, 0, b, 0, head.length);
        long x = id * 31L + size;
        for (int k = head.length; k < b.length; k++) {
            x = x * 6364136223846793005L + 1442695040888963407L;
            b[k] = (byte) (x >>> 56);
        }
        return b;
    }

    // ---------------------------------------------------------------- packages, promos, gallery

    static List<Object> packages() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> pk : list(cat, "packages")) {
            List<Object> detail = new ArrayList<>();
            for (Object o : (List<?>) pk.get("programs")) {
                Map<String, Object> pr = byId(list(cat, "programs"), ((Number) o).intValue());
                detail.add(obj("id", i(pk, "id") * 1000 + i(pr, "id"), "m_training_id", pr.get("id"),
                        "m_training_nama", pr.get("nama"), "m_training_icon", IMG + "program-" + pr.get("id") + ".png",
                        "jumlah_video", myProgramCount(pr), "m_paketprogram_id", pk.get("id")));
            }
            out.add(obj("id", pk.get("id"), "icon", IMG + "package-" + pk.get("id") + ".png", "nama", pk.get("nama"),
                    "info", pk.get("info"), "harga", pk.get("harga"), "detail", detail));
        }
        return out;
    }

    static int myProgramCount(Map<String, Object> pr) {
        int n = 0;
        for (Map<String, Object> c : list(pr, "courses")) n += list(c, "videos").size();
        return n;
    }

    /** The package's promo while the user has not used it up (max_kuota orders), else null. */
    static Map<String, Object> promoFor(Map<String, Object> u, int packageId) {
        for (Map<String, Object> pm : list(cat, "promos")) {
            if (i(pm, "paket") != packageId) continue;
            int used = 0;
            for (Map<String, Object> o : orders) if (o.get("user") == u && pm.get("id").equals(o.get("promo_id"))) used++;
            if (used < i(pm, "max_kuota")) return pm;
        }
        return null;
    }

    static int discount(Map<String, Object> pm, int price) {
        return pm == null ? 0 : Math.min(price, price * i(pm, "diskon_persen") / 100 + i(pm, "diskon_harga"));
    }

    static List<Object> packagesWithPromo(Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> pk : list(cat, "packages")) {
            int id = i(pk, "id"), price = i(pk, "harga");
            Map<String, Object> pm = promoFor(u, id);
            int ordered = 0, paid = 0;
            LocalDate end = null;
            for (Map<String, Object> o : orders) {
                if (o.get("user") != u || u == null || i(o, "m_paketprogram_id") != id) continue;
                int st = i(o, "t_order_status_id");
                if (st == 1 || st == 4) ordered = 1;
                if (st == 2) {
                    LocalDate e = expiry(o, pk);
                    if (e == null || !e.isBefore(LocalDate.now())) {
                        paid = 1;
                        if (e != null && (end == null || e.isAfter(end))) end = e;
                    }
                }
            }
            out.add(obj("id", id, "icon", IMG + "package-" + id + ".png", "nama", pk.get("nama"), "info", pk.get("info"),
                    "harga", price, "promo_id", pm == null ? null : String.valueOf(pm.get("id")),
                    "promo_title", pm == null ? null : pm.get("title"), "promo_content", pm == null ? null : pm.get("content"),
                    "promo_diskon", discount(pm, price), "harga_setelah_diskon", price - discount(pm, price),
                    "is_ordered", ordered, "is_paid", paid, "qty_bulan_berlaku", pk.get("bulan_berlaku"),
                    "tgl_habis", end == null ? null : end.toString()));
        }
        return out;
    }

    static Map<String, Object> promoJson(Map<String, Object> pm) {
        Map<String, Object> pk = byId(list(cat, "packages"), i(pm, "paket"));
        return obj("id", pm.get("id"), "content", pm.get("content"), "icon", IMG + "promo-" + pm.get("id") + ".png",
                "title", pm.get("title"), "info", pm.get("info"), "max_kuota_user_ambil", pm.get("max_kuota"),
                "diskon_persen", pm.get("diskon_persen"), "diskon_harga", pm.get("diskon_harga"),
                "m_paketprogram_id", pk.get("id"), "m_paketprogram_nama", pk.get("nama"), "m_paketprogram_harga", pk.get("harga"));
    }

    static Object gallery() {
        List<Object> partners = new ArrayList<>(), promos = new ArrayList<>();
        for (Map<String, Object> pt : list(cat, "partners")) {
            partners.add(obj("id", pt.get("id"), "icon", IMG + "partner-" + pt.get("id") + ".png", "info", pt.get("info"),
                    "nama", pt.get("nama"), "url", pt.get("url")));
        }
        for (Map<String, Object> pm : list(cat, "promos")) promos.add(promoJson(pm));
        return obj("status", 1, "result", obj("partner", partners, "promo", promos));
    }

    /** The current inspiration and the promos, for the home slider. */
    static Object topContent() {
        @SuppressWarnings("unchecked")
        Map<String, Object> in = (Map<String, Object>) cat.get("inspiration");
        Map<String, Object> today = obj("id", in.get("id"), "title", in.get("title"), "quote", in.get("quote"),
                "content", in.get("content"), "info", in.get("info"), "icon", IMG + "inspiration-" + in.get("id") + ".png");
        List<Object> promos = new ArrayList<>();
        for (Map<String, Object> pm : list(cat, "promos")) {
            promos.add(obj("id", String.valueOf(pm.get("id")), "content", pm.get("content"),
                    "icon", IMG + "promo-" + pm.get("id") + ".png", "title", pm.get("title"), "info", pm.get("info"),
                    "quote", null));
        }
        return obj("status", 1, "models", obj("inspirasi", today, "promo", promos));
    }

    // ---------------------------------------------------------------- referral

    static Object refStat(Map<String, String> p) {
        Map<String, Object> u = user(p.get("api_email"));
        if (u == null) return obj("ok", 0, "message", "Email tidak terdaftar");
        Set<String> referred = new LinkedHashSet<>();
        for (Map<String, Object> in : invites) {
            if (u.get("ref_code").equals(in.get("ref_code"))) referred.add(s(in, "to_email").toLowerCase());
        }
        int paid = 0;
        for (Map<String, Object> o : orders) {
            Map<?, ?> buyer = (Map<?, ?>) o.get("user");
            if (i(o, "t_order_status_id") == 2 && referred.contains(String.valueOf(buyer.get("email")).toLowerCase())) paid++;
        }
        return obj("ok", 1, "master", obj("s_user_id_agent", u.get("id"), "s_user_email_agent", u.get("email"),
                "jumlah_ref", referred.size(), "jumlah_transaksi", paid));
    }

    static Object invite(Map<String, String> p) {
        String to = p.getOrDefault("to_email", "");
        boolean known = false;
        for (Map<String, Object> u : users) known |= u.get("ref_code").equals(p.get("ref_code"));
        if (!known || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return status(0, "Undangan tidak dapat dikirim");
        invites.add(obj("ref_code", p.get("ref_code"), "to_email", to, "from_name", p.get("from_name"),
                "from_email", p.get("from_email")));
        return status(1, "Undangan terkirim ke " + to);
    }

    // ---------------------------------------------------------------- orders

    static Map<String, Object> order(String nomor) {
        for (Map<String, Object> o : orders) if (o.get("nomor").equals(nomor)) return o;
        return null;
    }

    static Map<String, Object> orderJson(Map<String, Object> o) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"id", "nomor", "nomor_urut", "m_paketprogram_id", "s_user_id", "s_user_hp",
                "u_person_nama", "m_paketprogram_nama", "harga_paketprogram", "diskon", "harga_setelah_diskon",
                "m_promo_title", "is_sudah_bayar", "bayar_at", "created_at", "t_order_status_id"}) {
            r.put(k, o.get(k));
        }
        return r;
    }

    static List<Object> myOrders(Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : orders) if (u != null && o.get("user") == u) out.add(orderJson(o));
        return out;
    }

    static Object newOrder(Map<String, Object> u, Map<String, String> p) {
        if (u == null) return status(0, "User tidak dikenal");
        Map<String, Object> pk = byId(list(cat, "packages"), toInt(p.get("m_paketprogram_id")));
        if (pk == null) return status(0, "Paket tidak ditemukan");
        Map<String, Object> o = null;
        for (Map<String, Object> x : orders) {
            int st = i(x, "t_order_status_id");
            if (x.get("user") == u && x.get("m_paketprogram_id").equals(pk.get("id")) && (st == 1 || st == 4)) o = x;
        }
        if (o == null) {
            Map<String, Object> pm = promoFor(u, i(pk, "id"));
            int id = orders.size() + 1, price = i(pk, "harga"), n = 1;
            for (Map<String, Object> x : orders) if (x.get("user") == u) n++;
            LocalDateTime now = LocalDateTime.now();
            @SuppressWarnings("unchecked")
            Map<String, Object> bank = (Map<String, Object>) cat.get("bank");
            o = obj("id", id, "nomor", "ORD" + now.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", id),
                    "nomor_urut", n, "m_paketprogram_id", pk.get("id"), "s_user_id", u.get("id"), "s_user_hp", u.get("hp"),
                    "u_person_nama", u.get("nama"), "m_paketprogram_nama", pk.get("nama"), "harga_paketprogram", price,
                    "diskon", discount(pm, price), "harga_setelah_diskon", price - discount(pm, price),
                    "m_promo_title", pm == null ? null : pm.get("title"), "is_sudah_bayar", 0, "bayar_at", null,
                    "created_at", now.format(TIME), "t_order_status_id", 1);
            o.put("user", u);
            o.put("promo_id", pm == null ? null : pm.get("id"));
            o.put("bank", p.getOrDefault("bank", s(bank, "bank")));
            o.put("company_code", bank.get("company_code"));
            o.put("va_number", bank.get("company_code") + String.format("%08d", id));
            o.put("pdf_url", MERCHANT + "/pdf/" + o.get("nomor") + ".pdf");
            orders.add(o);
        }
        Map<String, Object> r = status(1, "Pesanan " + o.get("nomor") + " dibuat");
        for (String k : new String[]{"id", "nomor", "bank", "va_number", "company_code", "pdf_url"}) r.put(k, o.get(k));
        r.put("payment_url", MERCHANT + "/" + o.get("nomor"));
        r.put("order", orderJson(o));
        return r;
    }

    static Object receipt(Map<String, Object> u, Map<String, String> p) {
        Map<String, Object> o = order(p.containsKey("nomor") ? p.get("nomor") : p.get("id"));
        byte[] img = image(p.get("foto"));
        if (o == null || (u != null && o.get("user") != u)) return status(0, "Pesanan tidak ditemukan");
        if (img == null) return status(0, "Foto bukti pembayaran tidak diterima");
        o.put("receipt", img);
        if (i(o, "t_order_status_id") == 1) o.put("t_order_status_id", 4);
        Map<String, Object> r = status(1, "Bukti pembayaran " + o.get("nomor") + " diterima");
        r.put("url_foto", "https://premium.app.example/files/receipt/" + o.get("nomor") + ".jpg");
        return r;
    }

    static Object pay(String nomor) {
        Map<String, Object> o = order(nomor);
        if (o == null) return status(0, "Pesanan tidak ditemukan");
        LocalDateTime now = LocalDateTime.now();
        o.put("paid_at", now);
        o.put("bayar_at", now.format(TIME));
        o.put("is_sudah_bayar", 1);
        o.put("t_order_status_id", 2);
        return status(1, "Pesanan " + nomor + " lunas");
    }

    static Raw payPage(String nomor) {
        Map<String, Object> o = nomor == null ? null : order(nomor);
        if (o == null) return html("Pembayaran", "<p>Pesanan tidak ditemukan.</p>");
        return html("Pembayaran " + nomor, "<p>" + esc(s(o, "m_paketprogram_nama")) + ": Rp " + o.get("harga_setelah_diskon")
                + "</p><p>Transfer ke " + esc(s(o, "bank")) + " virtual account <b>" + o.get("va_number") + "</b> (kode perusahaan "
                + o.get("company_code") + ").</p><p><a href='" + o.get("pdf_url") + "'>PDF</a></p>"
                + "<button onclick='window.Android&&Android.closeActivity()'>Selesai</button>");
    }

    static Object dump() {
        List<Object> us = new ArrayList<>(), os = new ArrayList<>();
        for (Map<String, Object> u : users) {
            Map<String, Object> m = new LinkedHashMap<>(u);
            m.remove("password");
            m.put("foto", u.get("foto") == null ? 0 : ((byte[]) u.get("foto")).length);
            m.put("viewed", new ArrayList<>((Set<?>) u.get("viewed")));
            us.add(m);
        }
        for (Map<String, Object> o : orders) {
            Map<String, Object> m = orderJson(o);
            for (String k : new String[]{"bank", "va_number", "company_code", "pdf_url"}) m.put(k, o.get(k));
            m.put("receipt", o.get("receipt") == null ? 0 : ((byte[]) o.get("receipt")).length);
            os.add(m);
        }
        return obj("users", us, "orders", os, "invites", invites, "feedback", feedback, "reset_requests", resetRequests);
    }

    // ---------------------------------------------------------------- files

    static byte[] image(String base64) {
        if (base64 == null || base64.trim().isEmpty()) return null;
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64.trim());
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A 16x16 PNG of one colour, taken from the path, so each picture is told apart. */
    static byte[] png(String key) throws Exception {
        int rgb = key.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[16 * (1 + 16 * 3)];
        for (int y = 0, k = 0; y < 16; y++) {
            raw[k++] = 0;
            for (int x = 0; x < 16; x++) {
                raw[k++] = (byte) (rgb >> 16);
                raw[k++] = (byte) (rgb >> 8);
                raw[k++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[1024];
        int zn = d.deflate(z);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0}, 13);
        chunk(out, "IDAT", z, zn);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data, int n) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data, 0, n);
        int[] ints = {n, 0, (int) crc.getValue()};
        for (int j = 0; j < 3; j++) {
            if (j == 1) {
                out.write(t, 0, 4);
                out.write(data, 0, n);
                continue;
            }
            for (int s = 24; s >= 0; s -= 8) out.write(ints[j] >> s);
        }
    }

    /** A one-page PDF with the order's transfer instructions. */
    static byte[] pdf(Map<String, Object> o) {
        String text = "Pesanan " + o.get("nomor") + " - " + o.get("bank") + " VA " + o.get("va_number") + " - Rp " + o.get("harga_setelah_diskon");
        String stream = "BT /F1 12 Tf 40 780 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int k = 0; k < objs.length; k++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> status(int st, String message) {
        return obj("status", st, "ok", st, "message", message);
    }

    static Map<String, Object> master(List<Object> rows) {
        return obj("status", 1, "master", rows);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String k) {
        return m.get(k) == null ? List.of() : (List<Map<String, Object>>) m.get(k);
    }

    static Map<String, Object> byId(List<Map<String, Object>> l, int id) {
        for (Map<String, Object> m : l) if (i(m, "id") == id) return m;
        return null;
    }

    static int i(Map<String, Object> m, String k) {
        return ((Number) m.get(k)).intValue();
    }

    static String s(Map<String, Object> m, String k) {
        return String.valueOf(m.get(k));
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void log(String line) {
        if (verbose || Boolean.getBoolean("stub.server.log")) System.out.println("[stub-server] " + line);
    }

    /** Just enough JSON: reads the catalogue, writes the answers. */
    static final class Json {
        private final String s;
        private int at;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(at);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                at++;
                for (ws(); s.charAt(at) != '}'; ws()) {
                    String k = (String) value();
                    ws();
                    at++; // ':'
                    m.put(k, value());
                    ws();
                    if (s.charAt(at) == ',') at++;
                }
                at++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                at++;
                for (ws(); s.charAt(at) != ']'; ws()) {
                    l.add(value());
                    ws();
                    if (s.charAt(at) == ',') at++;
                }
                at++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (at++; s.charAt(at) != '"'; at++) {
                    char ch = s.charAt(at);
                    if (ch == '\\') {
                        ch = s.charAt(++at);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else if ("nrtbf".indexOf(ch) >= 0) {
                            ch = "\n\r\t\b\f".charAt("nrtbf".indexOf(ch));
                        }
                    }
                    b.append(ch);
                }
                at++;
                return b.toString();
            }
            int start = at;
            while (at < s.length() && ",]} \n\r\t".indexOf(s.charAt(at)) < 0) at++;
            String w = s.substring(start, at);
            if (w.equals("null")) return null;
            if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
            return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
        }

        private void ws() {
            while (at < s.length() && Character.isWhitespace(s.charAt(at))) at++;
        }

        static String write(Object v) {
            if (v == null) return "null";
            if (v instanceof Number || v instanceof Boolean) return v.toString();
            if (v instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (v instanceof Iterable) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : (Iterable<?>) v) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(o));
                }
                return b.append(']').toString();
            }
            StringBuilder b = new StringBuilder("\"");
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
