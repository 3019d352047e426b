package esq165.co.id.widget.slider;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import esq165.co.id.R;

import java.util.List;

/**
 * The pager inside SliderView (and, through CursorSliderHelper, CursorSliderView): one page per
 * SliderItem, a row of navigator dots, and an optional auto scroll that wraps from the last slide
 * to the first.
 */
public class SliderHelper extends ViewPager {

    protected long mInterval = 3000;
    private boolean mAutoScroll = false;
    private OnPageChangeListener mNavigatorListener;

    private final Runnable mScroller = new Runnable() {
        @Override
        public void run() {
            if (!mAutoScroll || getAdapter() == null || getAdapter().getCount() == 0) {
                return;
            }
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            postDelayed(this, mInterval);
        }
    };

    public SliderHelper(Context context) {
        super(context);
    }

    public SliderHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(List<SliderItem> items) {
        setAdapter(new SliderPagerAdapter(getContext(), items));
    }

    /**
     * Fills the container with one dot per slide; the current slide's dot is the active one.
     */
    public void initNavigator(final ViewGroup container) {
        container.removeAllViews();
        int count = (getAdapter() == null) ? 0 : getAdapter().getCount();
        int size = getResources().getDimensionPixelSize(R.dimen.slider_dot_size);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            container.addView(dot, params);
        }
        showDot(container, getCurrentItem());
        // setItems may run again after a reload: only the newest navigator follows the pages
        if (mNavigatorListener != null) {
            removeOnPageChangeListener(mNavigatorListener);
        }
        mNavigatorListener = new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(container, position);
            }
        };
        addOnPageChangeListener(mNavigatorListener);
    }

    private void showDot(ViewGroup container, int position) {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((ImageView) container.getChildAt(i)).setImageResource(
                    i == position ? R.drawable.slider_dot_active : R.drawable.slider_dot_inactive);
        }
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll(int delay) {
        stopAutoScroll();
        mAutoScroll = true;
        postDelayed(mScroller, delay);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        removeCallbacks(mScroller);
    }
}
