package esq165.co.id.core.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * POSTs a form body over HTTPS and gives back the answer's body, or null on any failure (no
 * connection, a non-200 answer, an empty body).
 */
public class HttpsPostRequest {
    public static final String TAG = HttpsPostRequest.class.getSimpleName();
    private static final int TIMEOUT = 15000;
    private static HttpsPostRequest sInstance;

    public static synchronized HttpsPostRequest getInstance() {
        if (sInstance == null) sInstance = new HttpsPostRequest();
        return sInstance;
    }

    /**
     * @param url  an https address
     * @param body the form-encoded parameters (may be null for none)
     */
    public String post(String url, String body) {
        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            if (body != null) os.write(body.getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            in.close();
            String response = out.toString("UTF-8");
            return response.isEmpty() ? null : response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
