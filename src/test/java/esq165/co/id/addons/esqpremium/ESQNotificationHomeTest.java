/*
 * Seeds one notification row through the content resolver and opens the main screen in
 * notification mode. It checks that the list shows the row, that tapping it opens the detail
 * fragment and changes the stored status from 0 to 1, and that the detail keeps its title across a
 * stop and restart. The shown helper drains the main looper so pending fragment transactions are
 * committed before the container is read. The status helper reads the seeded row back by its _id.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import esq165.co.id.ESQActivity;
import esq165.co.id.R;
import esq165.co.id.TestAccounts;
import esq165.co.id.base.addons.esqpremium.model.ESQNotificationModel;
import esq165.co.id.core.orm.ESQModel;

import static esq165.co.id.TestAccounts.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The stored notifications listed, and a tapped one shown and marked read. */
@RunWith(RobolectricTestRunner.class)
public class ESQNotificationHomeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Fragment shown(ESQActivity activity) {
        // Without idling, a transaction started by setup or a click is still pending and the
        // container would report the previous fragment or none.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private int status(Uri uri) {
        // The selection is fixed to _id 7, the row the test inserts, so this helper reads only
        // that notification; the column index is looked up by name because the projection is null
        // and column order is not set by the test.
        Cursor row = context.getContentResolver().query(uri, null, "_id = ?", new String[]{"7"}, null);
        row.moveToFirst();
        int status = row.getInt(row.getColumnIndex("status"));
        row.close();
        return status;
    }

    @Test
    public void listShowsStoredMessagesAndTheDetailMarksItRead() {
        // The URI is the one the app's notification model exposes for the logged-in user, so the
        // inserted row is what the screen's loader later reads.
        Uri uri = new ESQModel(context, null, TestAccounts.logIn(context)).createInstance(ESQNotificationModel.class).uri();
        ContentValues values = new ContentValues();
        values.put("_id", 7);
        values.put("id", 7);
        values.put("title", "Selamat datang");
        values.put("isi", "<p>Halo <b>peserta</b></p>");
        values.put("sender", "Admin");
        values.put("sender_image", "null");
        values.put("status", 0);
        values.put("_write_date", System.currentTimeMillis());
        context.getContentResolver().insert(uri, values);

        ActivityController<ESQActivity> controller = Robolectric.buildActivity(ESQActivity.class,
                new Intent(context, ESQActivity.class).putExtra(ESQActivity.KEY_NOTIFICATION, true)).setup();
        ESQActivity activity = controller.get();
        final ListView list = shown(activity).getView().findViewById(R.id.lvNotification);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.tvNotificationTitle);
        assertEquals("Selamat datang", title.getText().toString());
        // Before any tap the row is still unread, status 0.
        assertEquals(0, status(uri));

        // The real row view and its id are passed so the click listener gets the same arguments a
        // touch would give it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        final ESQNotificationDetail detail = (ESQNotificationDetail) shown(activity);
        waitUntil(() -> "Selamat datang".equals(detail.tvTitle.getText().toString()));
        // Opening the detail writes status 1 back to the stored row.
        assertEquals(1, status(uri));

        // Stopping and restarting makes the loader deliver its rows again, and the detail must
        // keep showing the title after that second delivery.
        controller.pause().stop().restart().start().resume();  // back from another app: the loader's rows again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Selamat datang", detail.tvTitle.getText().toString());
    }
}
