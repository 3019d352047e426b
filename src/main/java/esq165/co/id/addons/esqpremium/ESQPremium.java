/*
 * Builds a screen whose view pager holds three child fragments (home, progress and gallery), with
 * a tab strip bound to the pager so the tab labels come from getPageTitle. Once the view exists,
 * the app bar gets the dashboard title. drawerMenus contributes one drawer entry that opens a
 * fresh instance of this class, and database names ESQPremiumModel as the model behind the screen.
 */
package esq165.co.id.addons.esqpremium;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import esq165.co.id.R;
import esq165.co.id.base.addons.esqpremium.model.ESQPremiumModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The default addon, the dashboard: the home, progress and gallery screens as three tabs.
 */
public class ESQPremium extends BaseFragment {
    public static final String KEY = ESQPremium.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_premium, container, false);

        ViewPager pager = (ViewPager) view.findViewById(R.id.premiumPager);
        // The tabs are this screen's own fragments, so they go with it when another screen opens
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0, and any position other than 1 or 2, falls to the home tab. The pager
                // calls getItem only when it needs a fragment it has not yet made, so each call
                // builds a new one.
                switch (position) {
                    case 1:
                        return new ESQPremiumProgress();
                    case 2:
                        return new ESQPremiumGallery();
                    default:
                        return new ESQPremiumHome();
                }
            }

            @Override
            public int getCount() {
                // Must match the cases in getItem and the length of the titles array in
                // getPageTitle. A larger count would make getPageTitle index past the end of that
                // array.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Indexed by tab position, so this order must follow the cases in getItem:
                // position 1 gives both the progress title and the progress fragment.
                int[] titles = {R.string.tab_home, R.string.tab_progress, R.string.tab_gallery};
                return _s(titles[position]);
            }
        });
        ((TabLayout) view.findViewById(R.id.premiumTabs)).setupWithViewPager(pager);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the dashboard view is created, so the app bar is set again whenever this
        // view is rebuilt.
        ESQAppBarUtils.setAppBar(parent(), true, _s(R.string.dashboard));
    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        List<ESQDrawerItem> items = new ArrayList<>();
        // The entry carries a new fragment rather than this one. Its key is the class's simple
        // name, which ties the entry to this class.
        items.add(new ESQDrawerItem(KEY)
                .setTitle(ESQResource.string(context, R.string.dashboard))
                .setIcon(R.drawable.icon_dashboard)
                .setInstance(new ESQPremium()));
        return items;
    }

    @Override
    public Class<ESQPremiumModel> database() {
        return ESQPremiumModel.class;
    }
}
