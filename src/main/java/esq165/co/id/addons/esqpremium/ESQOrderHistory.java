/*
 * Lists the user's orders whose order_status is above 1, with the same loader and sync pattern as
 * the other screens. Each time the view is created, it requests a sync if online and starts loader
 * 0. The loader queries the local table at once, and it restarts when the registered sync observer
 * reports that refreshing has stopped. Pull to refresh sends the same sync request. Tapping a row
 * opens ESQOrderDetails with the row's _id as an int "id" argument.
 */
package esq165.co.id.addons.esqpremium;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.adapter.ESQOrderHistoryAdapter;
import esq165.co.id.base.addons.esqpremium.model.ESQOrderHistoryModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.addons.fragment.IESQSyncStatusObserverListener;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.core.utils.ESQResource;

import java.util.ArrayList;
import java.util.List;

public class ESQOrderHistory extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, IESQSyncStatusObserverListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = ESQOrderHistory.class.getSimpleName();
    public static final String KEY = ESQOrderHistory.class.getSimpleName();
    private View mView;

    private ESQOrderHistoryAdapter adapter;

    /**
     * When true, the next finished load also hides the payment progress view and clears the flag,
     * so it takes effect once.
     */
    private boolean mPaymentComplete = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        List<ESQDrawerItem> items = new ArrayList<ESQDrawerItem>();
        items.add(new ESQDrawerItem(KEY)
                .setTitle(ESQResource.string(context, R.string.order_history))
                .setIcon(R.drawable.icon_order_history)
                .setInstance(new ESQOrderHistory()));

        return items;
    }

    @Override
    public Class<ESQOrderHistoryModel> database() {
        return ESQOrderHistoryModel.class;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_order_history, container, false);

        ListView lvOrderHistory = (ListView) view.findViewById(R.id.lvOrderHistory);
        LinearLayout emptyListView = (LinearLayout) view.findViewById(R.id.emptyListView);
        lvOrderHistory.setEmptyView(emptyListView);

        // Starts with no cursor, so the empty view shows until onLoadFinished swaps one in.
        adapter = new ESQOrderHistoryAdapter(getActivity(), null, 0);
        lvOrderHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // Stored as an int because ESQOrderDetails reads "id" with getInt to build its row
                // URI.
                bundle.putInt("id", cursor.getInt(cursor.getColumnIndex("_id")));

                parent().setDrawerToggle(false);

                ESQOrderDetails fragment = new ESQOrderDetails();
                startFragment(fragment, true, bundle);
            }
        });
        lvOrderHistory.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasSyncStatusObserver(TAG, this, db());
        mView = view;

        setHasSwipeRefreshView(mView, R.id.swipe_container, this);
        ESQAppBarUtils.setAppBar(parent(), true, "Order History");

        // The sync is requested before the loader starts, so local rows show right away and are
        // refreshed when the sync ends. Offline, only a toast appears.
        onRefresh();
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only orders past the "created" status
        String sSelection = "order_status > ? ";
        // The status threshold 1 is bound as the string "1". A row with status 2, 3, 4 or 5 is
        // listed, and a row with status 1 is left out.
        String[] sArgs = new String[]{ String.valueOf(1)};

        return new CursorLoader(getActivity(), db().uri(), null, sSelection, sArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The spinner is swapped for the list 300 ms after the cursor is swapped below, so the
        // list holds data when it becomes visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ESQControls.setGone(mView, R.id.loadingProgress);
                ESQControls.setVisible(mView, R.id.swipe_container);
                setHasSwipeRefreshView(mView, R.id.swipe_container, ESQOrderHistory.this);

                // Hides the payment progress view only on the first finished load after the flag
                // was set.
                if (mPaymentComplete) {
                    ESQControls.setGone(mView, R.id.loadingPaymentProgress);
                    mPaymentComplete = false;
                }
            }
        }, 300);

        // The loader keeps ownership of the old cursor, which swapCursor does not close.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onRefresh() {
        if (inNetwork()) {
            // Syncs the ESQOrderHistoryModel authority, which refreshes the rows this list
            // queries.
            parent().sync().requestSync(ESQOrderHistoryModel.AUTHORITY);
            setSwipeRefreshing(true);

        } else {
            hideRefreshingProgress();
            Toast.makeText(getActivity(), _s(R.string.toast_network_required), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStatusChange(boolean refreshing) {
        if (!refreshing) {
            // Restarting loader 0 after the sync ends applies the new order rows and statuses to
            // the list.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
