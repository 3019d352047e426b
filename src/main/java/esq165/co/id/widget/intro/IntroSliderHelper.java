/*
 * init gives the pager a fragment adapter over the item list. initNavigator is called after init:
 * it builds one dot per page from the adapter's count and keeps them current through a page
 * listener. Auto scroll posts mScroller on the view's own handler, and mScroller reschedules
 * itself every mInterval for as long as mAutoScroll stays true. start and stop share that flag and
 * the pending callback with the runnable.
 */
package esq165.co.id.widget.intro;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import esq165.co.id.R;

import java.util.List;

/**
 * The pager inside IntroSliderView: one page fragment per IntroSliderItem, a row of navigator
 * dots, and an optional auto scroll that wraps from the last slide to the first.
 */
public class IntroSliderHelper extends ViewPager
{
	/**
	 * These keys name the argument entries that getItem writes and PageFragment reads back.
	 */
	private static final String KEY_IMAGE = "key_image";
	private static final String KEY_TITLE = "key_title";
	private static final String KEY_DESCRIPTION = "key_description";
	
	private long mInterval = 3000;
	private boolean mAutoScroll = false;
	
	private final Runnable mScroller = new Runnable()
	{
		@Override
		public void run()
		{
			// Ends the loop without rescheduling when scrolling was stopped, there is no adapter,
			// or the adapter has no pages. The zero check also keeps the modulo below from
			// dividing by zero.
			if ( !mAutoScroll || getAdapter() == null || getAdapter().getCount() == 0 ) {
				return;
			}
			// With 3 slides the index goes 0, 1, 2, and then (2 + 1) % 3 = 0, so the last slide
			// wraps back to the first.
			setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			// Rescheduling after each move keeps the pause between moves at mInterval. A value
			// given to setInterval takes effect at the next reschedule.
			postDelayed(this, mInterval);
		}
	};
	
	public IntroSliderHelper(Context context)
	{
		super(context);
	}
	
	public IntroSliderHelper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void init(FragmentManager fragmentManager, final List<IntroSliderItem> items)
	{
		// A FragmentStatePagerAdapter keeps fragments only for pages near the current one, and
		// builds each page from its list position through getItem.
		setAdapter(new FragmentStatePagerAdapter(fragmentManager)
		{
			@Override
			public Fragment getItem(int position)
			{
				IntroSliderItem item = items.get(position);
				Bundle args = new Bundle();
				args.putInt(KEY_IMAGE, item.getImage());
				args.putInt(KEY_TITLE, item.getTitle());
				args.putInt(KEY_DESCRIPTION, item.getDescription());
				PageFragment page = new PageFragment();
				page.setArguments(args);
				return page;
			}
			
			@Override
			public int getCount()
			{
				return items.size();
			}
		});
	}
	
	/**
	 * Fills the container with one dot per slide; the current slide's dot is the active one.
	 */
	public void initNavigator(final ViewGroup container)
	{
		container.removeAllViews();
		// Called before init, count is 0, so the container is only cleared.
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		int size = getResources().getDimensionPixelSize(R.dimen.intro_dot_size);
		for ( int i = 0; i < count; i++ ) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// Half the dot size on each side leaves a full dot's width between neighbours: with
			// 8px dots, 4 + 4 = 8px of gap.
			params.setMargins(size / 2, 0, size / 2, 0);
			container.addView(dot, params);
		}
		// Marks the starting dot at once, because the listener below fires only on later page
		// changes.
		showDot(container, getCurrentItem());
		addOnPageChangeListener(new SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				showDot(container, position);
			}
		});
	}
	
	private void showDot(ViewGroup container, int position)
	{
		// Each child is cast to ImageView, so the container must hold only the dots added above.
		for ( int i = 0; i < container.getChildCount(); i++ ) {
			((ImageView) container.getChildAt(i)).setImageResource(
					i == position ? R.drawable.intro_dot_active : R.drawable.intro_dot_inactive);
		}
	}
	
	public int getPos()
	{
		return getCurrentItem();
	}
	
	public void setInterval(long interval)
	{
		mInterval = interval;
	}
	
	/**
	 * Waits one full interval before the first move.
	 */
	public void startAutoScroll()
	{
		startAutoScroll((int) mInterval);
	}
	
	public void startAutoScroll(int delay)
	{
		// Stopping first clears any pending mScroller, so repeated starts never run two loops at
		// once and double the scroll speed.
		stopAutoScroll();
		mAutoScroll = true;
		postDelayed(mScroller, delay);
	}
	
	public void stopAutoScroll()
	{
		// Removing the pending callback ends the loop; the cleared flag makes any run that still
		// happens return without rescheduling.
		mAutoScroll = false;
		removeCallbacks(mScroller);
	}
	
	/**
	 * A single slide. It reads everything from its arguments, so a page the FragmentManager
	 * recreates shows the same slide.
	 */
	public static class PageFragment extends Fragment
	{
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
								 @Nullable Bundle savedInstanceState)
		{
			View root = inflater.inflate(R.layout.intro_slide_item, container, false);
			// This is the bundle getItem set, and its three ints are the resource ids of the
			// image, title and description.
			Bundle args = getArguments();
			((ImageView) root.findViewById(R.id.ivIntroImage)).setImageResource(args.getInt(KEY_IMAGE));
			((TextView) root.findViewById(R.id.tvIntroTitle)).setText(args.getInt(KEY_TITLE));
			((TextView) root.findViewById(R.id.tvIntroDescription)).setText(args.getInt(KEY_DESCRIPTION));
			return root;
		}
	}
}
