/*
 * setUp logs the catalogue user in before each test. Each test starts ESQActivity through
 * Robolectric, with or without an intent, and checks which fragment shows in fragment_container
 * and how the app bar and drawer respond. Every controller is kept in started so tearDown can
 * pause, stop and destroy it. shown idles the main looper before it looks, so fragment
 * transactions posted by clicks have already run.
 */
package esq165.co.id;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import esq165.co.id.addons.esqpremium.ESQInviteFriends;
import esq165.co.id.addons.esqpremium.ESQNewPackage;
import esq165.co.id.addons.esqpremium.ESQNotificationHome;
import esq165.co.id.addons.esqpremium.ESQOrderHistory;
import esq165.co.id.addons.esqpremium.ESQPremium;
import esq165.co.id.addons.esqpremium.ESQShoppingChart;
import esq165.co.id.core.support.drawer.ESQDrawerItem;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its drawer, app bar and back stack. */
@RunWith(RobolectricTestRunner.class)
public class ESQActivityTest {

    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test begins with the catalogue user logged in and its Android account created.
        TestAccounts.logIn(RuntimeEnvironment.getApplication());
    }

    /** Ends the screens a test opened, so none of them hears the next test's syncs. */
    @After
    public void tearDown() {
        // Pause, stop and destroy follow the lifecycle order, so each screen ends the same way it
        // would on a device.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    private ESQActivity start(Intent intent) {
        ActivityController<ESQActivity> controller = Robolectric.buildActivity(ESQActivity.class, intent);
        started.add(controller);
        // setup drives create, start and resume, so the drawer and the first fragment exist when
        // the activity is returned.
        return controller.setup().get();
    }

    private static Fragment shown(ESQActivity activity) {
        // Fragment commits run on the main looper; without idling, findFragmentById could still
        // return the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void drawerListsTheAddonsDefaultFirstAndPickingOneShowsIt() {
        ESQActivity activity = start(null);
        ListView drawer = activity.findViewById(R.id.drawer_list);
        // Order matters: drawer row i must hold expected[i], and the first entry is the screen
        // shown on start.
        Class<?>[] expected = {ESQPremium.class, ESQNewPackage.class, ESQShoppingChart.class,
                ESQOrderHistory.class, ESQNotificationHome.class, ESQInviteFriends.class};
        assertEquals(expected.length, drawer.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((ESQDrawerItem) drawer.getItemAtPosition(i)).getInstance().getClass());
        }
        assertTrue(shown(activity) instanceof ESQPremium);
        assertEquals(activity.getString(R.string.dashboard), activity.getSupportActionBar().getTitle());

        // Row 4 is ESQNotificationHome in the expected order, and the view, position and id are
        // all passed as 4.
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        assertTrue(shown(activity) instanceof ESQNotificationHome);
        // The title is compared as literal text rather than through a string resource, so the
        // check holds only for that exact text.
        assertEquals("Notifications", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void openedScreenGoesOnTheBackStackAndHomeGoesBack() {
        ESQActivity activity = start(null);
        ESQPremium dashboard = (ESQPremium) shown(activity);
        // the renewal banner's tap opens the packages above the dashboard
        dashboard.getView().findViewById(R.id.layoutNotification).performClick();
        assertTrue(shown(activity) instanceof ESQNewPackage);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // While a screen sits above the dashboard, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(Gravity.START));

        // Acts as a tap on the app bar's home button.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(shown(activity) instanceof ESQPremium);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
        // Going back returns to the dashboard with the drawer closed and unlocked again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void pushNotificationOpensTheNotifications() {
        // With this extra the activity opens on the notifications instead of the dashboard.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ESQActivity.class)
                .putExtra(ESQActivity.KEY_NOTIFICATION, true);
        ESQActivity activity = start(intent);
        assertTrue(shown(activity) instanceof ESQNotificationHome);
    }
}
