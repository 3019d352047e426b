/*
 * Checks the premium dashboard's tabs against rows that sync services write into the account's
 * content provider tables. Each test logs in, runs the needed syncs before opening ESQActivity,
 * finds a tab with tab(), and compares what its views show with rows read back through rows().
 * start() records every activity controller it builds, and tearDown destroys each one in that
 * list. A test that ends an activity itself removes it from the list first. The syncs must run
 * before start(), because the tabs' loaders read the tables when the screen opens.
 */
package esq165.co.id.addons.esqpremium;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import esq165.co.id.ESQActivity;
import esq165.co.id.R;
import esq165.co.id.TestAccounts;
import esq165.co.id.addons.esqpremium.dialog.ESQAddToChartDialog;
import esq165.co.id.addons.esqpremium.service.ESQCourseSyncService;
import esq165.co.id.addons.esqpremium.service.ESQNewPackageService;
import esq165.co.id.addons.esqpremium.service.ESQPremiumSyncService;
import esq165.co.id.addons.esqpremium.service.ESQProgressSyncService;
import esq165.co.id.addons.esqpremium.service.ESQPromoGalleryService;
import esq165.co.id.base.addons.esqpremium.model.ESQInspirationModel;
import esq165.co.id.base.addons.esqpremium.model.ESQMyTrainingModel;
import esq165.co.id.base.addons.esqpremium.model.ESQNotificationModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPartnerModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPremiumModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPromoModel;
import esq165.co.id.base.addons.esqpremium.model.ESQShoppingChartModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static esq165.co.id.TestAccounts.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's tabs on rows a sync from the stand-in stored. */
@RunWith(RobolectricTestRunner.class)
public class ESQPremiumTest {

    /**
     * The application context whose content resolver every query and insert in this class goes
     * through.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set again before each test; rows() and the notification insert build their table uris from
     * this user.
     */
    private ESQUser user;

    /**
     * Filled in start order, so index 0 is the first activity a test opened;
     * slidesBuiltAfterTheDashboardClosedAreDropped relies on this.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Every test begins logged in as the account TestAccounts.logIn returns; the sync calls
        // below run for this user.
        user = TestAccounts.logIn(context);
    }

    /** Ends the screens a test opened, so none of them hears the next test's syncs. */
    @After
    public void tearDown() {
        // A controller a test removed from the list is not destroyed again here.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    /**
     * The controller is added to the list before setup() runs the create-to-resume lifecycle, so
     * tearDown still reaches it if setup throws.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /**
     * Builds a throwaway ESQModel only to get the model's content uri, then queries every row of
     * that table. The cursor stays open for the caller to count or walk.
     */
    private Cursor rows(Class<? extends ESQModel> model) {
        return context.getContentResolver().query(
                new ESQModel(context, null, user).createInstance(model).uri(), null, null, null, null);
    }


    /**
     * Idling the main looper first runs pending fragment transactions and posted work, so tabs the
     * pager has just created are attached. It then searches the child fragments of the dashboard
     * fragment in fragment_container. If no tab of that type exists yet, it fails with, for
     * example, "ESQPremiumGallery not shown".
     */
    private static <T extends Fragment> T tab(ESQActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dashboard = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment fragment : dashboard.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Expects a TextView under that id; any other view type makes the cast throw.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsSliderProgramsAndRenewalAndRefreshSyncs() {
        // Fills the tables before the screen opens, so the home tab's first load already finds the
        // program and inspiration rows.
        TestAccounts.sync(user, ESQPremiumSyncService.class);
        ContentValues reminder = new ContentValues();  // as the push service stores a renewal reminder
        reminder.put("_id", 1);
        reminder.put("id", 1);
        reminder.put("isi", "Paket Anda segera <b>berakhir</b>");
        reminder.put("kode_pesan", "REMINDER_PERPANJANG_PAKET");
        reminder.put("status", 0);
        reminder.put("paket_program_id", 1);
        reminder.put("_write_date", System.currentTimeMillis());
        context.getContentResolver().insert(new ESQModel(context, null, user).createInstance(ESQNotificationModel.class).uri(), reminder);

        // A null intent opens the activity as a plain launch.
        ESQActivity activity = start(ESQActivity.class, null);
        ESQPremiumHome home = tab(activity, ESQPremiumHome.class);
        final View view = home.getView();
        final RecyclerView programs = view.findViewById(R.id.training_list);
        // Waits for the asynchronous load; the synced data holds two programs.
        waitUntil(() -> programs.getAdapter().getItemCount() == 2);
        // Builds and binds position 0 through the adapter with view type 0, so the check reads
        // bound data rather than children the RecyclerView may not have laid out.
        RecyclerView.ViewHolder first = programs.getAdapter().createViewHolder(programs, 0);
        programs.getAdapter().bindViewHolder(first, 0);
        assertEquals("Kecerdasan Emosi Dasar", text(first.itemView, R.id.trainingTitle));
        // The first program's nested horizontal list holds three items.
        assertEquals(3, ((RecyclerView) first.itemView.findViewById(R.id.horizontal_list)).getAdapter().getItemCount());

        final ViewPager slider = view.findViewById(R.id.homeSliderView).findViewById(R.id.default_view_helper);
        // The expected page count is one per inspiration row plus one, so 4 inspiration rows give
        // 5 pages.
        final int slides = rows(ESQInspirationModel.class).getCount() + 1;  // and the progress card
        // The adapter stays null until the slides are built, so both conditions are checked.
        waitUntil(() -> slider.getAdapter() != null && slider.getAdapter().getCount() == slides);
        waitUntil(() -> view.findViewById(R.id.layoutNotification).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.homeSliderView).getVisibility());
        // Greeting format: "Halo " plus the user's name and a comma.
        assertEquals("Halo " + user.getName() + ",", text(view, R.id.tvNotificationTitle));
        assertEquals("Paket Anda segera berakhir", text(view, R.id.tvNotification));

        // Refreshing only asks the system for a sync of the premium authority on this account; the
        // shadow counts exactly one request.
        home.onRefresh();
        assertEquals(1, ShadowContentResolver.getStatus(user.getAccount(), ESQPremiumModel.AUTHORITY).syncRequests);
        SwipeRefreshLayout swipe = view.findViewById(R.id.swipe_container);
        assertTrue(swipe.isRefreshing());
        // The requested sync does not run by itself under Robolectric, so the test runs it. The
        // idle that follows delivers its completion, which stops the spinner.
        TestAccounts.sync(user, ESQPremiumSyncService.class);  // the requested sync, as the system runs it
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void inspirationSlideOpensItsDetail() {
        TestAccounts.sync(user, ESQPremiumSyncService.class);
        ESQActivity activity = start(ESQActivity.class, null);
        final ViewPager slider = tab(activity, ESQPremiumHome.class).getView()
                .findViewById(R.id.homeSliderView).findViewById(R.id.default_view_helper);
        // Waits until the pager has created a page holding an inspiration image to click.
        waitUntil(() -> slider.findViewById(R.id.ivInspiration) != null);
        slider.findViewById(R.id.ivInspiration).performClick();

        // The click's started intent carries the content uri of the clicked inspiration row.
        // Querying that uri gives the values the detail screen should show.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Cursor row = context.getContentResolver().query(intent.getData(), null, null, null, null);
        assertTrue(row.moveToFirst());
        // Opens the detail screen with the very intent the click produced, as the system would.
        ESQHomeSlideDetailActivity detail = start(ESQHomeSlideDetailActivity.class, intent);
        View root = detail.findViewById(android.R.id.content);
        assertEquals(row.getString(row.getColumnIndex("title")), text(root, R.id.tvTitle));
        assertEquals(row.getString(row.getColumnIndex("quote")), text(root, R.id.tvQuote));
        assertEquals(row.getString(row.getColumnIndex("content")), text(root, R.id.tvContent));
    }

    @Test
    public void progressShowsProfileAndProgramsAndOpensCourses() {
        TestAccounts.sync(user, ESQPremiumSyncService.class);
        TestAccounts.sync(user, ESQCourseSyncService.class);
        TestAccounts.sync(user, ESQProgressSyncService.class);
        int played = 0, total = 0;
        Cursor mine = rows(ESQMyTrainingModel.class);
        while (mine.moveToNext()) {
            played += mine.getInt(mine.getColumnIndex("played_video"));
            total += mine.getInt(mine.getColumnIndex("number_videos"));
        }

        ESQActivity activity = start(ESQActivity.class, null);
        ESQPremiumProgress progress = tab(activity, ESQPremiumProgress.class);
        final View view = progress.getView();
        final ListView list = view.findViewById(R.id.trainingList);
        waitUntil(() -> list.getCount() == 2);
        // Integer division truncates: 3 played of 8 gives 300 / 8 = 37, so "37%".
        final String percent = played * 100 / total + "%";
        waitUntil(() -> percent.equals(text(view, R.id.tvVideoProgress)));
        assertEquals(user.getName(), text(view, R.id.tvName));

        // after a sync the total is summed again, away from the cursor that the list binds from
        CountDownLatch sums = TestAccounts.holdTasks();
        TestAccounts.syncWhileShown(user, ESQProgressSyncService.class, progress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the list shows the new rows
        Cursor bound = ((CursorAdapter) list.getAdapter()).getCursor();
        int position = bound.getPosition();
        TestAccounts.runHeldTasks(sums);
        assertEquals(position, bound.getPosition());
        // The second progress sync leaves the played and total sums as they were, so the percent
        // does not change.
        assertEquals(percent, text(view, R.id.tvVideoProgress));

        // The adapter hands back its cursor moved to position 1. The id is read now, before the
        // click can move that cursor.
        Cursor program = (Cursor) list.getItemAtPosition(1);
        String programId = program.getString(program.getColumnIndex("id"));
        // Clicks position 1 with item id 1 and a null view.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof ESQCourse);
        // ESQCourse receives the program's content uri in its "uri" argument, and the uri's last
        // segment is the program id.
        assertEquals(programId, ((android.net.Uri) shown.getArguments().getParcelable("uri")).getLastPathSegment());
    }

    @Test
    public void slidesBuiltAfterTheDashboardClosedAreDropped() {
        // This test has no assertion: it passes if slides built after the activity is destroyed
        // are dropped without throwing.
        TestAccounts.sync(user, ESQPremiumSyncService.class);
        TestAccounts.sync(user, ESQPromoGalleryService.class);
        // Taken before the activity starts, so the slide-building work of both tabs' loaders is
        // held from the start.
        CountDownLatch slides = TestAccounts.holdTasks();
        ESQActivity activity = start(ESQActivity.class, null);
        ESQPremiumHome home = tab(activity, ESQPremiumHome.class);
        ((ViewPager) activity.findViewById(R.id.premiumPager)).setCurrentItem(2);
        ESQPremiumGallery gallery = tab(activity, ESQPremiumGallery.class);
        // Both tabs' loaders must have finished, so only the held slide work is left when the
        // activity is destroyed.
        waitUntil(() -> !home.getLoaderManager().hasRunningLoaders() && !gallery.getLoaderManager().hasRunningLoaders());
        // Index 0 is the ESQActivity this test opened; removing it keeps tearDown from destroying
        // it a second time.
        started.remove(0).pause().stop().destroy();
        // Releases the held slide work only after the dashboard is gone.
        TestAccounts.runHeldTasks(slides);
    }

    @Test
    public void galleryShowsPartnersAndPromoGoesToTheCart() {
        TestAccounts.sync(user, ESQPromoGalleryService.class);
        TestAccounts.sync(user, ESQNewPackageService.class);
        // Counts are taken before the screen opens, and each adapter must end up with exactly
        // these counts.
        final int partners = rows(ESQPartnerModel.class).getCount();
        final int promos = rows(ESQPromoModel.class).getCount();

        ESQActivity activity = start(ESQActivity.class, null);
        ((ViewPager) activity.findViewById(R.id.premiumPager)).setCurrentItem(2);
        final View view = tab(activity, ESQPremiumGallery.class).getView();
        final RecyclerView grid = view.findViewById(R.id.rvPartner);
        waitUntil(() -> grid.getAdapter().getItemCount() == partners);
        final ViewPager slider = view.findViewById(R.id.slidePromo).findViewById(R.id.default_view_helper);
        waitUntil(() -> slider.getAdapter() != null && slider.getAdapter().getCount() == promos);

        waitUntil(() -> slider.findViewById(R.id.ivPromo) != null);
        // Clicking a promo shows ESQAddToChartDialog, tagged with its simple class name.
        slider.findViewById(R.id.ivPromo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ESQAddToChartDialog.class.getSimpleName());
        assertNotNull(dialog);
        // Confirming the dialog stores the promo as one cart row and replaces the main fragment
        // with ESQShoppingChart.
        dialog.getDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, rows(ESQShoppingChartModel.class).getCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ESQShoppingChart);
    }
}
