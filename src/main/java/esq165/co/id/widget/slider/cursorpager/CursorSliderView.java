/*
 * A vertical LinearLayout that inflates a default slider layout and forwards paging and
 * auto-scroll calls to the CursorSliderHelper inside that layout. setItems must run before any of
 * these calls. Until then mSlider is null, so setCurrentItem, setScrollInterval and the
 * auto-scroll methods do nothing, and getPosition returns 0. setItems finds the helper by id and
 * hands it the fragment manager, cursor and listener. It then passes the footer_dot container to
 * the helper's initNavigator.
 */
package esq165.co.id.widget.slider.cursorpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import esq165.co.id.R;
import esq165.co.id.widget.slider.listener.SliderCursorListener;

public class CursorSliderView extends LinearLayout {

    //=============================================================================================
    // Attributes
    //=============================================================================================
    private Context mContext;
    /**
     * Null until setItems assigns it. Every forwarding method checks for null, so calls made
     * before setItems are dropped silently.
     */
    private CursorSliderHelper mSlider;


    //=============================================================================================
    // Constructor
    //=============================================================================================
    @SuppressLint("NewApi")
    public CursorSliderView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        // This super constructor only exists from API level 21, which is why NewApi is suppressed.
        // Each constructor ends in init, so the default layout is added however the view is
        // created.
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @SuppressLint("NewApi")
    public CursorSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CursorSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CursorSliderView(Context context) {
        super(context);
        init(context);
    }


    //=============================================================================================
    // Custom Methods
    //=============================================================================================
    public void setCurrentItem(int item) {
        // Before setItems there is no helper to move, so the requested page is ignored rather than
        // remembered.
        if (mSlider != null) {
            mSlider.setCurrentItem(item);
        }
    }

    public void setCurrentItem(int item, boolean smoothScrolled) {
        if (mSlider != null) {
            mSlider.setCurrentItem(item, smoothScrolled);
        }
    }

    public int getPosition() {
        // Returns 0 before setItems, which cannot be told apart from a real first page.
        return (mSlider != null) ? mSlider.getPos() : 0;
    }

    public void setScrollInterval(long interval) {
        if (mSlider != null) {
            mSlider.setInterval(interval);
        }
    }

    public void startAutoScroll() {
        if (mSlider != null) {
            mSlider.startAutoScroll();
        }
    }

    public void startAutoScroll(int delay) {
        if (mSlider != null) {
            mSlider.startAutoScroll(delay);
        }
    }

    public void stopAutoScroll() {
        if (mSlider != null) {
            mSlider.stopAutoScroll();
        }
    }


    //=============================================================================================
    // Initialization
    //=============================================================================================
    private void init(Context context) {
        mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);

        // Inflating with attachToRoot false makes the layout params come from this view, but the
        // child is not attached yet. The addView below is what puts it in the hierarchy.
        View cursorSliderView = LayoutInflater.from(mContext).inflate(R.layout.cursor_slider_default_view, this, false);

        this.addView(cursorSliderView);
    }

    /**
     * To Build Cursor Slider Default View of Slider
     *
     * @param fragmentManager
     * @param cursor
     * @param listener
     */
    public void setItems(FragmentManager fragmentManager, Cursor cursor, SliderCursorListener listener) {
        // The helper is looked up in the layout added by init, and the cast fails if
        // default_view_helper is not a CursorSliderHelper. Calling setItems again re-initialises
        // the same helper instance.
        mSlider = (CursorSliderHelper) this.findViewById(R.id.default_view_helper);
        mSlider.init(fragmentManager, cursor, listener);
        // The navigator is set up after init, so the helper already has its cursor when it is
        // given the footer dot container.
        mSlider.initNavigator((ViewGroup) this.findViewById(R.id.footer_dot));
    }
}
