/*
 * Drives both push services the way the platform starts them under Robolectric, with a test user
 * logged in before each test. One test pushes a message whose expired_at has passed and one whose
 * expired_at is ahead. Each is stored in the notification model with the payload's package id, but
 * only the unexpired one is posted as a notification. The other test deletes the instance id,
 * delivers the resulting refresh intent, and checks that the stub server holds the new token for
 * the current user.
 */
package esq165.co.id.core.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import esq165.co.id.TestAccounts;
import esq165.co.id.base.addons.esqpremium.model.ESQNotificationModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import stubs.server.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message delivered to the app, and a new push token. */
@RunWith(RobolectricTestRunner.class)
public class ESQFirebaseServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ESQUser user;

    @Before
    public void setUp() {
        // A fresh login each test, since stored rows are read through a model built for this user
        // and the token test matches on its username.
        user = TestAccounts.logIn(context);
    }

    /** Starts the service with the intent as the platform does and waits until it has handled it. */
    private static void deliver(Class<? extends Service> type, Intent intent) throws InterruptedException {
        // The service handles the intent on its worker thread, so the loop polls up to 250 times
        // every 20 ms (about 5 s) until it stops itself; the assert fails if it never does.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(20);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void push(String title, long expiresAt) throws Exception {
        // expired_at is formatted in the JVM's default time zone as yyyy-MM-dd HH:mm:ss, so the
        // offsets below of one minute past and one hour ahead stay clear of the boundary.
        JSONObject body = new JSONObject().put("title", title).put("isi_pesan", "Isi <b>" + title + "</b>")
                .put("expired_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(expiresAt)))
                .put("isi_pesan_gambar", "").put("pengirim_u_person_foto", "null")
                .put("pengirim_u_person_nama", "Admin").put("kode_pesan", "INFO")
                .put("data", new JSONObject().put("m_paketprogram_id", "2"));
        // The whole JSON travels as one string extra named body, beside the message id that the
        // messaging stub reads from google.message_id.
        deliver(ESQFirebaseMessagingService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("google.message_id", "m-" + title).putExtra("body", body.toString()));
    }

    /**
     * Besides counting rows with that title, it asserts that the first row carries
     * paket_program_id 2, taken from data.m_paketprogram_id in the payload; at least one row must
     * exist for that read.
     */
    private int storedRows(String title) {
        Cursor rows = context.getContentResolver().query(new ESQModel(context, null, user)
                .createInstance(ESQNotificationModel.class).uri(), null, "title = ?", new String[]{title}, null);
        int count = rows.getCount();
        rows.moveToFirst();
        assertEquals(2, rows.getInt(rows.getColumnIndex("paket_program_id")));
        rows.close();
        return count;
    }

    @Test
    public void pushedMessageIsStoredAndShownUntilItExpires() throws Exception {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Expired a minute ago, the message is still stored, but the manager holds no
        // notification.
        push("Kadaluarsa", System.currentTimeMillis() - 60_000);
        assertEquals(1, storedRows("Kadaluarsa"));
        assertEquals(0, shadowOf(manager).size());

        // One hour ahead, the message is stored and posted with notification id 3004, and its
        // title comes from the payload's title.
        push("Promo baru", System.currentTimeMillis() + 3_600_000);
        assertEquals(1, storedRows("Promo baru"));
        Notification shown = shadowOf(manager).getNotification(3004);
        assertEquals("Promo baru", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // the body is HTML: shown formatted, as the notifications list shows it
        assertEquals("Isi Promo baru", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Isi Promo baru", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void newTokenIsSentForTheCurrentUser() throws Exception {
        // Deleting the instance id makes the stub start a token-refresh intent. The assert checks
        // that this intent resolves to the app's ESQFirebaseInstanceIDService before the intent is
        // delivered to it.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ESQFirebaseInstanceIDService.class.getName(),
                context.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        deliver(ESQFirebaseInstanceIDService.class, refresh);

        // getToken returns the token made during the refresh, because the stub keeps it in
        // preferences until the next delete. The user whose hp matches must hold that token as
        // gcm.
        JSONArray users = new JSONObject(StubServer.state()).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (user.getUsername().equals(users.getJSONObject(i).getString("hp"))) {
                assertEquals(FirebaseInstanceId.getInstance().getToken(), users.getJSONObject(i).getString("gcm"));
                return;
            }
        }
        throw new AssertionError("user not on the stand-in");
    }
}
