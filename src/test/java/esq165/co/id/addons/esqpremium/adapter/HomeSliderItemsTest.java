/*
 * Checks HomeSliderItems against one cursor row of inspiration columns while a test account is
 * logged in. getItems takes the cursor and a number: with 80 it puts a progress card ahead of the
 * row's item, and with 100 it returns the row's item alone. getCustomView then inflates a view
 * with the progress bar for the card, and an ivInspiration view without one for the row.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.Context;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import esq165.co.id.R;
import esq165.co.id.TestAccounts;
import esq165.co.id.widget.slider.SliderItem;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The home slider's rule: only an incomplete profile gets the progress card, and only that item draws as one. */
@RunWith(RobolectricTestRunner.class)
public class HomeSliderItemsTest {

    @Test
    public void progressCardOnlyForAnIncompleteProfile() {
        Context context = RuntimeEnvironment.getApplication();
        // The builder is made only after logging in, so it works with a logged-in account.
        TestAccounts.logIn(context);
        // The MatrixCursor carries the columns the builder reads, and its single row gives one
        // inspiration item.
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "id", "quote", "content", "thumbnail"});
        rows.addRow(new Object[]{7, 7, "Quote", "Content", "https://files.example/7.png"});
        HomeSliderItems builder = new HomeSliderItems(context);

        // At 80 there are two items: the progress card first, then the row's inspiration.
        List<SliderItem> items = builder.getItems(rows, 80);
        assertEquals(2, items.size());
        View card = builder.getCustomView(context, items.get(0), new FrameLayout(context));
        assertNotNull(card.findViewById(R.id.bioProgress));
        View inspiration = builder.getCustomView(context, items.get(1), new FrameLayout(context));
        assertNull(inspiration.findViewById(R.id.bioProgress));
        assertEquals(R.id.ivInspiration, inspiration.getId());

        // At 100 the card is dropped and only the single inspiration row remains.
        assertEquals(1, builder.getItems(rows, 100).size());
    }
}
