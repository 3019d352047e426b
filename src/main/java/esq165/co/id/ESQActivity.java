/*
 * Builds the main screen when the activity is created: the drawer's items are gathered from every
 * addon's fragment, and a click swaps the picked item's fragment into fragment_container after
 * clearing the back stack. Screens that an addon opens with loadFragment(..., true) stack on top.
 * setDrawerToggle(false) turns the home button into a back arrow, and the back-stack listener
 * turns the drawer on again once the stack is empty. firstFragment() picks the start screen and is
 * the hook a subclass overrides to start elsewhere.
 */
package esq165.co.id;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import esq165.co.id.addons.esqpremium.ESQNotificationHome;
import esq165.co.id.config.Addons;
import esq165.co.id.core.support.ESQAppCompatActivity;
import esq165.co.id.core.support.addons.ESQAddon;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.support.sync.SyncUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a toolbar, the fragment of the picked addon, and a drawer listing the items of
 * every addon in config/Addons (the default addon first, shown at start). Screens opened from an
 * addon go on the back stack; while one is open the drawer toggle becomes an up arrow.
 */
public class ESQActivity extends ESQAppCompatActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = ESQActivity.class.getSimpleName();
    /** Extra of the push notification's intent: open the notifications list. */
    public static final String KEY_NOTIFICATION = "notification";

    /**
     * Set in onCreate and used by setDrawerToggle, onItemClick and onBackPressed, so none of these
     * may run before onCreate has set it.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    /**
     * The same list object backs the drawer's adapter, and onItemClick indexes it with the clicked
     * position, so the two always agree on order.
     */
    private List<ESQDrawerItem> mDrawerItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esq_activity);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Shows the home button so the toggle can draw either the drawer icon or the up arrow in
        // it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        // The toggle listens to the drawer so its icon follows the drawer as it opens and closes.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerItems = drawerItems();
        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        mDrawerList.setAdapter(new DrawerAdapter(this, mDrawerItems));
        mDrawerList.setOnItemClickListener(this);

        // Back to the addon's own screen: the toggle opens the drawer again
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only an empty stack turns the drawer back on; popping one of several stacked
                // screens keeps the up arrow.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setDrawerToggle(true);
                }
            }
        });

        // After a recreation the fragment manager restores the shown fragment itself, so loading
        // here again would replace it with a fresh start screen.
        if (savedInstanceState == null) {
            loadFragment(firstFragment(), false);
        }
    }

    /**
     * The drawer items of every addon, in the order of config/Addons.
     */
    private List<ESQDrawerItem> drawerItems() {
        List<ESQDrawerItem> items = new ArrayList<>();
        // Each addon's fragment is created here only to ask for its drawer items. An addon with no
        // fragment or a null menu list adds nothing, so the drawer may be empty.
        for (ESQAddon addon : new Addons().getAddons()) {
            BaseFragment fragment = (BaseFragment) addon.get();
            if (fragment != null) {
                List<ESQDrawerItem> menus = fragment.drawerMenus(this);
                if (menus != null) {
                    items.addAll(menus);
                }
            }
        }
        return items;
    }

    /**
     * The screen shown at start: the notifications list when a push notification opened the app,
     * else the default addon.
     */
    protected Fragment firstFragment() {
        // The extra defaults to false, so only an intent that carries it as true opens the
        // notifications list.
        if (getIntent().getBooleanExtra(KEY_NOTIFICATION, false)) {
            return new ESQNotificationHome();
        }
        return (Fragment) new Addons().getDefaultAddon().get();
    }

    public void loadFragment(Fragment fragment, boolean addToBackStack) {
        // replace removes whatever fragment the container holds; when the transaction goes on the
        // back stack, Back undoes the removal.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public SyncUtils sync() {
        return SyncUtils.get(this);
    }

    /**
     * true: the home button opens the drawer; false: it goes back, and the drawer stays closed.
     */
    public void setDrawerToggle(boolean enabled) {
        // The indicator and the lock change together: with the indicator off the drawer is also
        // locked closed, so a swipe cannot open it while the home button means back.
        mDrawerToggle.setDrawerIndicatorEnabled(enabled);
        mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // A drawer item starts a new stack of screens
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The back-stack listener does not fire when the stack was already empty, so the toggle is
        // turned on here as well.
        setDrawerToggle(true);
        loadFragment(mDrawerItems.get(position).getInstance(), false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the saved state is restored, so the icon matches whether the restored drawer
        // is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is checked before the toggle handles the click: with the indicator off, home acts
        // as Back, which pops the stacked screen or closes the activity when the stack is empty.
        if (item.getItemId() == android.R.id.home && !mDrawerToggle.isDrawerIndicatorEnabled()) {
            onBackPressed();
            return true;
        }
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first; only when the drawer is closed does Back pop a screen
        // or leave.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private static class DrawerAdapter extends ArrayAdapter<ESQDrawerItem> {

        DrawerAdapter(Context context, List<ESQDrawerItem> items) {
            super(context, R.layout.esq_drawer_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new row only when it
            // does not.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.esq_drawer_item, parent, false);
            }
            ESQDrawerItem item = getItem(position);
            ((TextView) view.findViewById(R.id.drawerTitle)).setText(item.getTitle());
            ((ImageView) view.findViewById(R.id.drawerIcon)).setImageResource(item.getIcon());
            return view;
        }
    }
}
