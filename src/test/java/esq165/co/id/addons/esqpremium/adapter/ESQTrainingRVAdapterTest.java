/*
 * Checks how ESQTrainingRVAdapter binds one program row. The program helper builds a program whose
 * courses carry ids id*10+i, and bind creates and binds that row under a RecyclerView. The test
 * then reads the nested horizontal list and the see-more button from the bound item view. It binds
 * a four-course program and then a three-course program on the same activity, which covers both
 * sides of the three-course cut.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.ESQCourseActivity;
import esq165.co.id.addons.esqpremium.model.ESQCourse;
import esq165.co.id.addons.esqpremium.model.ESQCourseProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home program list's cut: at most three courses a program, "see more" past three opens them all. */
@RunWith(RobolectricTestRunner.class)
public class ESQTrainingRVAdapterTest {

    private static ESQCourseProgram program(int id, int courses) {
        List<ESQCourse> list = new ArrayList<>();
        for (int i = 1; i <= courses; i++) {
            // Course ids are id*10+i, so program 4 gets courses 41 to 44, and programId ties each
            // course back to its program.
            list.add(new ESQCourse.Builder().id(id * 10 + i).programId(id).title("Course " + i).build());
        }
        return new ESQCourseProgram.Builder().id(id).program("Program " + id).course(list).build();
    }

    private static View bind(Activity activity, ESQCourseProgram program) {
        // The adapter gets a one-element list, so position 0 is the program under test; the third
        // argument is passed as null.
        ESQTrainingRVAdapter adapter = new ESQTrainingRVAdapter(activity, Collections.singletonList(program), null);
        RecyclerView parent = new RecyclerView(activity);
        // The parent gets a layout manager before the holder is created inside it.
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter lifecycle is driven by hand, create and then bind, with view type 0, instead
        // of through a layout pass.
        ESQTrainingRVAdapter.SimpleViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    @Test
    public void threeCoursesShownAndSeeMoreOnlyPastThree() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View four = bind(activity, program(4, 4));
        // Four courses go in, but the nested horizontal list reports three, so the cut happens in
        // what the inner adapter receives.
        assertEquals(3, ((RecyclerView) four.findViewById(R.id.horizontal_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, four.findViewById(R.id.btnSeeMore).getVisibility());

        four.findViewById(R.id.btnSeeMore).performClick();
        // Robolectric records the click's startActivity on the activity's shadow, and
        // getNextStartedActivity takes it off that record.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ESQCourseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Program 4", intent.getStringExtra("title"));
        // The program id travels as the last path segment of the intent data, as the string "4",
        // and the program name travels as the title extra.
        assertEquals("4", intent.getData().getLastPathSegment());

        // With exactly three courses, all three still show, but the see-more button is GONE rather
        // than merely invisible.
        View three = bind(activity, program(3, 3));
        assertEquals(3, ((RecyclerView) three.findViewById(R.id.horizontal_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, three.findViewById(R.id.btnSeeMore).getVisibility());
    }
}
