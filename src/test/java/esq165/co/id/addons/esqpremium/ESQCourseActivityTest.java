/*
 * Checks that the course screen, opened on a program's content URI, lists that program's synced
 * courses and that tapping a course puts a video fragment in the container. The test logs in and
 * runs the course sync service directly. It builds the activity with a URI whose id picks the
 * program and waits for the list to fill. It then clicks a row and drains the main looper before
 * reading the fragment manager.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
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

import esq165.co.id.R;
import esq165.co.id.TestAccounts;
import esq165.co.id.addons.esqpremium.service.ESQCourseSyncService;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A program's course list; a course opens its videos. */
@RunWith(RobolectricTestRunner.class)
public class ESQCourseActivityTest {

    @Test
    public void listsTheProgramsCoursesAndOpensOne() {
        Context context = RuntimeEnvironment.getApplication();
        ESQUser user = TestAccounts.logIn(context);
        TestAccounts.sync(user, ESQCourseSyncService.class);

        // The base course URI comes from a model instance made for the logged-in user; id 1
        // appended selects the program, and the same base with id 11 is what the first course's
        // video fragment must receive.
        Uri courses = new ESQModel(context, null, user).createInstance(ESQCourseModel.class).uri();
        Intent intent = new Intent(context, ESQCourseActivity.class)
                .putExtra("title", "Kecerdasan Emosi Dasar")
                .setData(ContentUris.withAppendedId(courses, 1));
        ActivityController<ESQCourseActivity> controller = Robolectric.buildActivity(ESQCourseActivity.class, intent);
        ESQCourseActivity activity = controller.setup().get();
        final ListView list = activity.findViewById(R.id.courseList);
        // Rows arrive asynchronously, so the test polls instead of asserting right after setup;
        // three is the course count the synced data gives program 1.
        TestAccounts.waitUntil(() -> list.getCount() == 3);
        assertEquals("Kecerdasan Emosi Dasar", activity.getSupportActionBar().getTitle());
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.tvCourseTitle);
        assertEquals("Mengenal Emosi", title.getText().toString());

        list.performItemClick(null, 0, 0);
        // The click only schedules the fragment transaction on the main looper; idling it commits
        // the transaction so findFragmentById can see the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof ESQVideoTraining);
        assertEquals(ContentUris.withAppendedId(courses, 11), shown.getArguments().getParcelable("uri"));
        controller.pause().stop().destroy();
    }
}
