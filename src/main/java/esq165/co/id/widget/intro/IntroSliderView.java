/*
 * Vertical layout that inflates a default intro-slider layout and forwards paging and auto-scroll
 * calls to the slider view found inside it. Every constructor runs init, which only inflates and
 * attaches that layout. The slider reference stays null until setItems looks it up and initializes
 * it with a fragment manager, the items and the dot footer as navigator. Until then each
 * forwarding method does nothing and getPosition returns 0.
 */
package esq165.co.id.widget.intro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import esq165.co.id.R;

import java.util.List;

public class IntroSliderView extends LinearLayout
{
	private Context mContext;
	private IntroSliderHelper mSlider;
	
	@SuppressLint("NewApi")
	public IntroSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
	
	@SuppressLint("NewApi")
	public IntroSliderView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public IntroSliderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public IntroSliderView(Context context)
	{
		super(context);
		init(context);
	}
	
	public void setCurrentItem(int item)
	{
		if ( mSlider != null ) {
			mSlider.setCurrentItem(item);
		}
	}
	
	public void setCurrentItem(int item, boolean smoothScrolled)
	{
		if ( mSlider != null ) {
			mSlider.setCurrentItem(item, smoothScrolled);
		}
	}
	
	public int getPosition()
	{
		int pos = 0;
		if ( mSlider != null ) {
			pos = mSlider.getPos();
		}
		return pos;
	}
	
	public void setScrollInterval(long interval)
	{
		if ( mSlider != null ) {
			mSlider.setInterval(interval);
		}
	}
	
	public void startAutoScroll()
	{
		if ( mSlider != null ) {
			mSlider.startAutoScroll();
		}
	}
	
	public void startAutoScroll(int delay)
	{
		if ( mSlider != null ) {
			mSlider.startAutoScroll(delay);
		}
	}
	
	public void stopAutoScroll()
	{
		if ( mSlider != null ) {
			mSlider.stopAutoScroll();
		}
	}
	
	private void init(Context context)
	{
		mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
		// Inflated with attachToRoot false and then added, so the inflated root becomes a child of
		// this layout.
		View view = LayoutInflater.from(mContext).inflate(R.layout.intro_slider_default_view, this, false);
		this.addView(view);
	}
	
	public void setItems(FragmentManager fragmentManager, List<IntroSliderItem> items)
	{
		// Must run after init has added the layout, since both lookups search this view's
		// children; calling setItems again finds the slider again and re-initializes it.
		mSlider = (IntroSliderHelper) findViewById(R.id.default_view_helper);
		mSlider.init(fragmentManager, items);
		mSlider.initNavigator((ViewGroup) findViewById(R.id.footer_dot));
	}
}
