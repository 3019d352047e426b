/*
 * Adds to SliderHelper an init that sets a SliderCursorPagerAdapter over the cursor, so the
 * inherited navigator dots and auto scroll work on cursor rows. initNavigator should run after
 * this init, because it counts pages from the adapter.
 */
package esq165.co.id.widget.slider.cursorpager;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

import esq165.co.id.widget.slider.SliderHelper;
import esq165.co.id.widget.slider.listener.SliderCursorListener;

/**
 * The pager inside CursorSliderView: one page per cursor row, with SliderHelper's navigator dots
 * and auto scroll.
 */
public class CursorSliderHelper extends SliderHelper {

    public CursorSliderHelper(Context context) {
        super(context);
    }

    public CursorSliderHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(FragmentManager fragmentManager, Cursor cursor, SliderCursorListener listener) {
        setAdapter(new SliderCursorPagerAdapter(getContext(), fragmentManager, cursor, listener));
    }

    public int getPos() {
        return getCurrentItem();
    }

    public void startAutoScroll() {
        // Uses the protected mInterval that the parent keeps, so the first move comes after one
        // full interval.
        startAutoScroll((int) mInterval);
    }
}
