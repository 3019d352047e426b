package esq165.co.id.widget.slider;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import esq165.co.id.R;

import java.util.List;

/**
 * Hosts a slider of SliderItems. Call setItems before the control methods; until then they do
 * nothing.
 */
public class SliderView extends LinearLayout {

    private SliderHelper mSlider;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SliderView(Context context) {
        super(context);
        init(context);
    }

    public void setScrollInterval(long interval) {
        if (mSlider != null) {
            mSlider.setInterval(interval);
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

    private void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.slider_default_view, this, false);
        this.addView(view);
    }

    /**
     * The pages are views made by each item's builder, so the fragment manager is not needed
     * for them.
     */
    public void setItems(FragmentManager fragmentManager, List<SliderItem> items) {
        mSlider = (SliderHelper) findViewById(R.id.default_view_helper);
        mSlider.init(items);
        mSlider.initNavigator((ViewGroup) findViewById(R.id.footer_dot));
    }
}
