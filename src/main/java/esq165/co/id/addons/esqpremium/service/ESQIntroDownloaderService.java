/*
 * Downloads one video per queued intent, writing it to a temporary file through an AES-CTR cipher
 * and reporting each stage by broadcast. onHandleIntent checks connectivity, sends a start
 * broadcast, escapes spaces in the URL, and picks downloadVideo for http URLs or
 * downloadVideoFromHttps for any other protocol. Both download methods follow one flow: GET
 * request, stream the body in 8 KB chunks into the encrypted file, broadcast throttled progress,
 * then success or failure. Failures also try to remove the partial file, and every attempt that
 * reaches a download method removes the program's row from the download queue.
 */
package esq165.co.id.addons.esqpremium.service;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import esq165.co.id.App;
import esq165.co.id.base.addons.esqpremium.model.ESQDowloadModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

public class ESQIntroDownloaderService extends IntentService {
    public static final String TAG = ESQVideoDownloaderService.class.getSimpleName();

    /**
     * Action shared by all broadcasts; receivers match on it and read program_id and status, plus
     * progress, filename or error depending on the status.
     */
    public static final String INTENT_FILTER = "esq165.co.id.addons.esqpremium.service.intro.ACTION_DOWNLOAD";

    /**
     * Values sent in the status extra: DOWNLOAD_START before any request, DOWNLOAD_PROGRESS while
     * streaming, and DOWNLOAD_SUCCESS or DOWNLOAD_FAILED at the end.
     */
    public static final int DOWNLOAD_SUCCESS = 201;
    public static final int DOWNLOAD_FAILED = 200;
    public static final int DOWNLOAD_PROGRESS = 202;
    public static final int DOWNLOAD_FAILED_NOT_FOUND = 203;
    public static final int DOWNLOAD_START = 301;

    /**
     * The name passed to IntentService labels its worker thread; intents are handled one at a time
     * there, so downloads run in sequence.
     */
    public ESQIntroDownloaderService() {
        super(ESQIntroDownloaderService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        // program_id defaults to 0 when the extra is absent and is echoed in every broadcast so
        // receivers can tell downloads apart.
        int program_id = intent.getIntExtra("program_id", 0);
        Intent local = new Intent(INTENT_FILTER);

        App app = (App)getApplicationContext();
        // Without a network the attempt ends here with a failure broadcast and partial-file
        // cleanup; no start broadcast is sent and the queue row is left in place.
        if (!app.inNetwork()) {
            sendBroadcast(broadcastIntent(
                    program_id,
                    DOWNLOAD_FAILED,
                    "",
                    "Intenet connection problem, Please check your internet connection."
            ));
            deleteIncompleteDownload(url);
            return;
        }

        sendBroadcast(broadcastIntent(program_id, DOWNLOAD_START));

        // Only spaces are escaped, e.g. .../my video.mp4 becomes .../my%20video.mp4; every other
        // character passes through unchanged.
        String urlEncode = url.replace(" ", "%20");

        URL urlLocation = null;
        try {
            urlLocation = new URL(urlEncode);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // If the URL could not be parsed, the stack trace is printed and nothing more happens, so
        // receivers only see the start broadcast.
        if (urlLocation != null) {
            // The protocol compare ignores case, so HTTP also takes the plain path; every other
            // protocol goes to the HTTPS method, which receives the raw url and escapes it itself.
            if ("http".equalsIgnoreCase(urlLocation.getProtocol())) {
                downloadVideo(local, urlEncode, program_id);
            } else {
                downloadVideoFromHttps(local, url, program_id);
            }
        }
    }

    /**
     * Downloads over HTTPS into an encrypted temp file, sending progress on the caller's reused
     * local intent and the final status on fresh intents; the queue row for program_id is removed
     * in the finally block whatever the outcome.
     */
    public void downloadVideoFromHttps(Intent local, String url, int program_id) {

        int count;
        HttpsURLConnection urlConnection = null;
        InputStream input = null;
        OutputStream output = null;
        FileOutputStream writeTo = null;

        try {
            Log.d(TAG, "Downloading video from HTTPS Protocol");
            String urlEncode = url.replace(" ", "%20");
            URL urlLocation = new URL(urlEncode);
            urlConnection = (HttpsURLConnection) urlLocation.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);  // a GET with a body would be sent as a POST
            // Asks the server to close the connection after this response instead of keeping it
            // alive.
            urlConnection.setRequestProperty("Connection", "close");

            urlConnection.connect();

            // Only 200 counts as success; any other code, e.g. 404 or 206, takes the failure
            // branch.
            int serverResponseCode = urlConnection.getResponseCode();

            if (serverResponseCode == HttpsURLConnection.HTTP_OK) {
                // getContentLength returns -1 when the length is unknown; the fileSize > 0 check
                // below then skips every progress broadcast while the data is still written.
                double fileSize = (double) urlConnection.getContentLength();
                File targetFile = FileUtils.getTempFile(getApplicationContext(), urlEncode);
                byte data[] = new byte[8192];

                // The downloaded file is stored AES-CTR encrypted
                Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
                SecretKeySpec k = new SecretKeySpec("1234567890123456".getBytes(), "AES");
                // CTR mode needs no padding, so the encrypted file has exactly as many bytes as
                // the download; reading it back needs a cipher set up with this same key and IV.
                c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(new byte[16]));

                input = urlConnection.getInputStream();

                writeTo = new FileOutputStream(targetFile);
                // Bytes written to output are encrypted before reaching writeTo; closing output
                // finishes the cipher and closes writeTo as well.
                output = new CipherOutputStream(writeTo, c);

                long total = 0;
                int progress = 0;
                long oldTime = 0;
                long newTime = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (fileSize > 0) {
                        // Example: fileSize 4,000,000 and total 1,000,000 gives 1,000,000 * 100 /
                        // 4,000,000 = 25; total * 100 is computed as a long before the double
                        // division.
                        progress = (int) (total * 100 / fileSize);
                        newTime = System.currentTimeMillis();

                        // Report progress at most every 500 ms
                        if (newTime > (oldTime + 500)) {
                            // Because oldTime starts at 0, the first chunk always broadcasts;
                            // later ones wait until more than 500 ms have passed.
                            oldTime = newTime;

                            // The same local intent is reused, so these extras are overwritten on
                            // each report.
                            local.putExtra("progress", progress);
                            local.putExtra("program_id", program_id);
                            local.putExtra("status", DOWNLOAD_PROGRESS);
                            sendBroadcast(local);
                        }
                    }

                    output.write(data, 0, count);
                }

                // Closed before the success broadcast so the final cipher output is on disk before
                // receivers are told; the finally block closes them again.
                output.close();
                input.close();
                writeTo.close();

                // The filename extra is only the temp file's last path segment, e.g.
                // /.../cache/abc.mp4 gives abc.mp4.
                sendBroadcast(broadcastIntent(
                        program_id,
                        DOWNLOAD_SUCCESS,
                        Uri.parse(targetFile.getAbsolutePath()).getLastPathSegment(),
                        ""
                ));
            } else {
                sendBroadcast(broadcastIntent(
                        program_id,
                        DOWNLOAD_FAILED,
                        "",
                        "Problem while downloading video trailer!"
                ));
                deleteIncompleteDownload(url);
            }

        } catch (NoSuchPaddingException|
                NoSuchAlgorithmException|
                InvalidKeyException|
                MalformedURLException|
                InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            sendBroadcast(broadcastIntent(
                    program_id,
                    DOWNLOAD_FAILED,
                    "",
                    "Problem while downloading video trailer!"
            ));
            deleteIncompleteDownload(url);
        } catch (IOException e) {
            // Any IOException from the connection, the read or the file write lands here, always
            // with the storage message.
            e.printStackTrace();
            sendBroadcast(broadcastIntent(
                    program_id,
                    DOWNLOAD_FAILED,
                    "",
                    "Problem while downloading video trailer, Possible Not Enough Space, Please check your storage.!"
            ));
            deleteIncompleteDownload(url);
        } finally {

            // Runs on every outcome; streams never opened are still null and skipped, and a close
            // failure is only logged so disconnect and queue cleanup still happen.
            try {
                if (writeTo != null) {
                    writeTo.close();
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            // The queue row is removed on success and failure alike.
            deleteDownloadQueue(program_id);
        }
    }

    /**
     * Same flow as downloadVideoFromHttps over a plain HttpURLConnection; onHandleIntent passes
     * the already escaped URL, so the replace below finds no spaces left.
     */
    public void downloadVideo(Intent local, String url, int program_id) {

        int count;
        HttpURLConnection urlConnection = null;
        InputStream input = null;
        OutputStream output = null;
        FileOutputStream writeTo = null;

        try {
            Log.d(TAG, "Downloading video from HTTP Protocol");

            String urlEncode = url.replace(" ", "%20");
            URL urlLocation = new URL(urlEncode);
            urlConnection = (HttpURLConnection) urlLocation.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);  // a GET with a body would be sent as a POST
            urlConnection.setRequestProperty("Connection", "close");

            urlConnection.connect();

            int serverResponseCode = urlConnection.getResponseCode();

            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                // As in the HTTPS path, -1 here means unknown length and disables progress
                // reports.
                double fileSize = (double) urlConnection.getContentLength();

                File targetFile = FileUtils.getTempFile(getApplicationContext(), urlEncode);
                byte data[] = new byte[8192];

                // The downloaded file is stored AES-CTR encrypted
                Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
                SecretKeySpec k = new SecretKeySpec("1234567890123456".getBytes(), "AES");
                c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(new byte[16]));

                input = urlConnection.getInputStream();

                writeTo = new FileOutputStream(targetFile);
                output = new CipherOutputStream(writeTo, c);

                long total = 0;
                int progress = 0;
                long oldTime = 0;
                long newTime = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (fileSize > 0) {
                        progress = (int) (total * 100 / fileSize);
                        newTime = System.currentTimeMillis();

                        // Report progress at most every 500 ms
                        if (newTime > (oldTime + 500)) {
                            oldTime = newTime;

                            local.putExtra("progress", progress);
                            local.putExtra("program_id", program_id);
                            local.putExtra("status", DOWNLOAD_PROGRESS);
                            sendBroadcast(local);
                        }
                    }

                    output.write(data, 0, count);
                }

                output.close();
                input.close();
                writeTo.close();

                sendBroadcast(broadcastIntent(
                        program_id,
                        DOWNLOAD_SUCCESS,
                        Uri.parse(targetFile.getAbsolutePath()).getLastPathSegment(),
                        ""
                ));
            } else {
                sendBroadcast(broadcastIntent(
                        program_id,
                        DOWNLOAD_FAILED,
                        "",
                        "Problem while downloading video trailer!"));
                deleteIncompleteDownload(url);
            }

        } catch (NoSuchPaddingException|
                NoSuchAlgorithmException|
                InvalidKeyException|
                MalformedURLException|
                InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            sendBroadcast(broadcastIntent(
                    program_id,
                    DOWNLOAD_FAILED,
                    "",
                    "Problem while downloading video trailer!"
            ));
            deleteIncompleteDownload(url);
        } catch (IOException e) {
            e.printStackTrace();
            sendBroadcast(broadcastIntent(
                    program_id,
                    DOWNLOAD_FAILED,
                    "",
                    "Problem while downloading video trailer, Possible Not Enough Space, Please check your storage.!"
            ));
            deleteIncompleteDownload(url);
        } finally {

            try {
                if (writeTo != null) {
                    writeTo.close();
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            // Queue cleanup runs here too regardless of how the download ended.
            deleteDownloadQueue(program_id);
        }
    }

    /**
     * Builds a model bound to the active user to get the queue table's content URI, then deletes
     * the row whose id is the program id; ContentUris appends the id as a last path segment, e.g.
     * id 7 gives the model URI followed by /7.
     */
    private void deleteDownloadQueue(int id) {

        ESQModel model = new ESQModel(this, null, ESQAccountManager.getActiveUser(this)).createInstance(ESQDowloadModel.class);

        Uri uri = ContentUris.withAppendedId(model.uri(), id);
        getContentResolver().delete(uri, null, null);

        Cursor cursor = getContentResolver().query(model.uri(), null, null, null, null);
        if (cursor != null) cursor.close();

    }

    /**
     * Minimal status intent, used for DOWNLOAD_START; it carries no error or filename extras.
     */
    private Intent broadcastIntent(int id, int status) {
        Intent intent = new Intent(INTENT_FILTER);
        intent.putExtra("program_id", id);
        intent.putExtra("status", status);
        return intent;
    }

    /**
     * Final-status intent: on success filename is set and error is empty, on failure the reverse.
     */
    private Intent broadcastIntent(int id, int status, String filename, String message) {
        Intent intent = new Intent(INTENT_FILTER);
        intent.putExtra("program_id", id);
        intent.putExtra("status", status);
        intent.putExtra("error", message);
        intent.putExtra("filename", filename);
        return intent;
    }

    /**
     * Checks existence under a name formed from the current user value and the URL's last path
     * segment, e.g. user value u and .../intro.mp4 give u_intro.mp4, then deletes the file
     * FileUtils.getTempFile maps the url to. Returns true only when the check passes and the
     * delete succeeds.
     */
    private boolean deleteIncompleteDownload(String url) {

        boolean isDelete = false;

        String filename = ESQUser.current(getApplicationContext()) + "_" + Uri.parse(url).getLastPathSegment();

        if (FileUtils.isFileExist(getApplicationContext(), filename)) {

            File file = FileUtils.getTempFile(getApplicationContext(), url);

            try {
                // getCanonicalFile resolves the path first and may throw; the IOException is
                // caught and leaves isDelete false.
                isDelete = file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return isDelete;
    }

}
