/*
 * Runs under Robolectric against the application's account store, which starts empty. It creates
 * two users as Android accounts, checks that a username already in use is refused, that the most
 * recently created user becomes active, and that login switches the active user to another stored
 * one.
 */
package esq165.co.id.core.auth;

import android.accounts.Account;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import esq165.co.id.core.ESQUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Users kept as Android accounts; one of them is the logged-in (active) user. */
@RunWith(RobolectricTestRunner.class)
public class ESQAccountManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The username becomes the Android account name, as the Account check below shows; the
     * password is fixed because nothing here reads it back.
     */
    private static ESQUser user(String hp, String name) {
        ESQUser user = new ESQUser();
        user.setUsername(hp);
        user.setPassword("secret");
        user.setName(name);
        return user;
    }

    @Test
    public void createdAccountBecomesTheActiveUserAndLoginSwitchesIt() {
        // These three checks need an empty store, so they must run before any createAccount; login
        // with an unknown username gives null.
        assertFalse(ESQAccountManager.hasAnyAccount(context));
        assertNull(ESQAccountManager.getActiveUser(context));
        assertNull(ESQAccountManager.login(context, context, "0811"));

        assertTrue(ESQAccountManager.createAccount(context, user("0811", "Ani")));
        assertTrue(ESQAccountManager.createAccount(context, user("0822", "Budi")));
        // A username already in use is refused, so the first Budi account is kept rather than
        // replaced.
        assertFalse(ESQAccountManager.createAccount(context, user("0822", "Budi")));

        // The active user is the last one created (Budi), not the first (Ani).
        ESQUser active = ESQAccountManager.getActiveUser(context);
        assertEquals("Budi", active.getName());
        assertEquals(new Account("0822", ESQAccountManager.KEY_ACCOUNT_TYPE), active.getAccount());

        // login returns the user it switched to. After it, ESQUser.current follows the switch and
        // the previous active user's details report it as inactive.
        assertEquals("Ani", ESQAccountManager.login(context, context, "0811").getName());
        assertEquals("0811", ESQUser.current(context).getUsername());
        assertFalse(ESQAccountManager.getDetails(context, "0822").isActive());
        assertTrue(ESQAccountManager.isValidUserObj(context, ESQUser.current(context)));
    }
}
