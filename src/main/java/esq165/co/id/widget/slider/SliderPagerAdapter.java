package esq165.co.id.widget.slider;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per SliderItem; each page is the view the item's builder listener makes. Pages are
 * views, not fragments, so several sliders can live in one activity without sharing state.
 */
public class SliderPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<SliderItem> mItems;

    public SliderPagerAdapter(Context context, List<SliderItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return (mItems != null) ? mItems.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SliderItem item = mItems.get(position);
        View view = item.getBuilder().getCustomView(mContext, item, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface SliderBuilderListener {
        View getCustomView(Context context, SliderItem item, ViewGroup container);
    }
}
