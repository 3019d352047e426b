/*
 * Shows a pull-to-refresh list of notification rows from the ESQNotificationModel content URI.
 * Loader 0 runs a CursorLoader over that URI and hands each result to a cursor adapter that
 * onCreateView creates. A pull to refresh asks the parent for a sync of the ESQPremiumModel
 * authority when the device is online. When the registered sync observer reports that refreshing
 * has stopped, the loader restarts and the list queries again. Tapping a row opens
 * ESQNotificationDetail with that row's content URI.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.Toast;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.adapter.ESQNotificationAdapter;
import esq165.co.id.base.addons.esqpremium.model.ESQNotificationModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPremiumModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.addons.fragment.IESQSyncStatusObserverListener;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.core.utils.ESQResource;

import java.util.ArrayList;
import java.util.List;

public class ESQNotificationHome extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor>, IESQSyncStatusObserverListener {

    public static final String KEY = ESQNotificationHome.class.getSimpleName();
    public static final String TAG = ESQNotificationHome.class.getSimpleName();
    /**
     * The root view from onViewCreated, which the delayed runnable in onLoadFinished needs to find
     * the progress and list containers.
     */
    private View mView;

    /**
     * Created with no cursor in onCreateView; every cursor comes in later through onLoadFinished.
     */
    private ESQNotificationAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passing this fragment as the listener lets onStatusChange reload the list after a sync
        // of this model.
        setHasSyncStatusObserver(TAG, this, db());
        mView = view;

        ESQAppBarUtils.setAppBar(parent(), true, "Notifications");
        setHasSwipeRefreshView(mView, R.id.swipe_container, this);
        // Loader id 0 is the same id that onStatusChange restarts, so both calls act on one
        // loader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_notification_home, container, false);

        View emptyNotification = view.findViewById(R.id.emptyNotification);
        ListView lvNotification = (ListView) view.findViewById(R.id.lvNotification);
        lvNotification.setEmptyView(emptyNotification);

        // A null cursor makes the list empty, so the empty view shows until the first load
        // finishes. Flags 0 leave change tracking to the CursorLoader.
        adapter = new ESQNotificationAdapter(getContext(), null, 0);
        lvNotification.setAdapter(adapter);

        lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's item is the shared cursor, already moved to the tapped row, so its
                // columns must be read here before anything moves it.
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);

                int notificationId = cursor.getInt(cursor.getColumnIndex("_id"));
                // The row's _id is appended to the table URI, so _id 7 gives the table URI ending
                // in /7.
                Uri uri = ContentUris.withAppendedId(db().uri(), notificationId);

                Bundle bundle = new Bundle();
                bundle.putParcelable("uri", uri);

                parent().setDrawerToggle(false);

                ESQNotificationDetail fragment = new ESQNotificationDetail();
                // The row URI travels in the bundle under the key "uri".
                startFragment(fragment, true, bundle);
            }
        });

        return view;
    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        List<ESQDrawerItem> items = new ArrayList<ESQDrawerItem>();
        // Adds one drawer entry whose instance is a new ESQNotificationHome.
        items.add(new ESQDrawerItem(KEY)
                .setTitle(ESQResource.string(context, R.string.notification))
                .setIcon(R.drawable.icon_notification)
                .setInstance(new ESQNotificationHome()));

        return items;
    }

    @Override
    public Class<ESQNotificationModel> database() {
        return ESQNotificationModel.class;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection, arguments or sort order, so all columns of all rows come back
        // in the provider's default order.
        return new CursorLoader(getActivity(), db().uri(), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The spinner is swapped for the list 300 ms later, while the cursor is swapped at once
        // below. By the time the list shows, it already holds the data. The swipe view is set up
        // again once its container is visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ESQControls.setGone(mView, R.id.loadingProgress);
                ESQControls.setVisible(mView, R.id.swipe_container);
                setHasSwipeRefreshView(mView, R.id.swipe_container, ESQNotificationHome.this);
            }
        }, 300);

        // swapCursor does not close the old cursor; the loader owns and closes the cursors it
        // delivers.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onRefresh() {
        // Offline, no sync is requested: the refresh spinner is hidden and a toast explains that a
        // network is needed.
        if (inNetwork()) {
            parent().sync().requestSync(ESQPremiumModel.AUTHORITY);
            setSwipeRefreshing(true);

        } else {
            hideRefreshingProgress();
            Toast.makeText(getActivity(), _s(R.string.toast_network_required), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onStatusChange(boolean refreshing) {
        // Reloads only once the sync has finished. restartLoader drops the old loader and queries
        // the table again.
        if (!refreshing) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }
}
