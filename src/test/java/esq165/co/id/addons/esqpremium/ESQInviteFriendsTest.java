/*
 * Drives the invite-friends screen from the main drawer as a freshly registered user. It covers
 * the referral link built from the user's refcode, a share button with nothing to handle it, and
 * an email invite refused for a malformed address and sent for a well-formed one. It ends with the
 * registered and transaction counts after a referral sync. Checks against StubServer read its
 * whole state as text, so a plain contains test tells whether an address reached it.
 */
package esq165.co.id.addons.esqpremium;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import esq165.co.id.ESQActivity;
import esq165.co.id.R;
import esq165.co.id.TestAccounts;
import esq165.co.id.addons.esqpremium.service.ESQReferralSynService;
import esq165.co.id.base.addons.esqpremium.model.ESQReferralModel;
import esq165.co.id.core.ESQUser;
import stubs.server.StubServer;

import static esq165.co.id.TestAccounts.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The referral link, an email invite (an invalid address first) and the stats from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ESQInviteFriendsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void emailInviteChecksTheAddressAndTheStatsCountIt() {
        // The suffix is the nanosecond clock modulo 100000000, so each run registers a new account
        // with no invites; a clock of 12345678901 gives 45678901 and the number 085845678901,
        // while smaller remainders give shorter numbers.
        String hp = "0858" + System.nanoTime() % 100_000_000;  // a new user: no invites yet
        ESQUser user = TestAccounts.register(context, "Budi", hp, "budi" + hp + "@contoh.id", "rahasia1");
        ESQActivity activity = Robolectric.buildActivity(ESQActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.drawer_list);
        // The drawer item at position 5 opens this screen, and opening it asks for a sync of the
        // referral authority, which Robolectric's content resolver shadow only counts.
        drawer.performItemClick(drawer.getChildAt(5), 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowContentResolver.getStatus(user.getAccount(), ESQReferralModel.AUTHORITY).syncRequests > 0);
        EditText link = activity.findViewById(R.id.tvLink);
        assertEquals("https://premium.vendor.example/go/" + user.getRefcode(), link.getText().toString());

        activity.findViewById(R.id.fbIcon).performClick();  // no Facebook app here: nothing opens
        assertNull(shadowOf(activity).getNextStartedActivity());

        EditText email = activity.findViewById(R.id.etEmailAddress);
        email.setText("teman@contoh");
        activity.findViewById(R.id.btnSendEmail).performClick();
        // The malformed address stops at the field's error and must not reach the server state at
        // all.
        assertEquals(activity.getString(R.string.invalid_email_error), email.getError().toString());
        assertFalse(StubServer.state().contains("teman@contoh"));

        email.setText("teman@contoh.id");
        activity.findViewById(R.id.btnSendEmail).performClick();
        // Sending finishes off the main thread, so the test waits for the confirmation toast
        // before it inspects the server.
        waitUntil(() -> activity.getString(R.string.invitation_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StubServer.state().contains("teman@contoh.id"));

        // the sync the screen asked for, as the system runs it
        TestAccounts.sync(user, ESQReferralSynService.class);
        final TextView registered = activity.findViewById(R.id.tvRegister);
        // After the sync, the registered count becomes 1 while the transaction count stays 0.
        waitUntil(() -> "1".equals(registered.getText().toString()));
        assertEquals("0", ((TextView) activity.findViewById(R.id.tvTransaction)).getText().toString());
    }
}
