/*
 * Lists one program's courses from the course model's table, using a CursorLoader filtered by
 * program_id and ordered by urut. An empty result starts one sync. When a sync finishes,
 * onStatusChange restarts the loader so the list reloads from the table. A swipe asks for another
 * sync, and a tapped course opens ESQVideoTraining on the back stack with the up arrow shown.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import esq165.co.id.addons.esqpremium.adapter.ESQCourseListAdapter;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.addons.fragment.IESQSyncStatusObserverListener;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;

import java.util.List;

/**
 * The courses of one program (args: "title", and "uri", the course model's uri with the program
 * id appended). A course opens its videos in ESQVideoTraining.
 */
public class ESQCourse extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        IESQSyncStatusObserverListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = ESQCourse.class.getSimpleName();

    private View mView;
    private String mTitle;
    private String mProgramId;
    private ESQCourseListAdapter adapter;
    /**
     * An empty table is synced once per screen, so an empty answer does not sync again.
     */
    private boolean mSyncRequested = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getArguments().getString("title");
        Uri uri = getArguments().getParcelable("uri");
        // The last path segment of the uri becomes the selection argument for program_id; for
        // example, a uri ending in /12 lists rows whose program_id is 12.
        mProgramId = uri.getLastPathSegment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_course, container, false);

        ListView courseList = (ListView) view.findViewById(R.id.courseList);
        adapter = new ESQCourseListAdapter(getActivity(), null, 0);
        courseList.setAdapter(adapter);
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // The row's id column, not the list's id argument, goes into the video screen's
                // uri.
                int courseId = cursor.getInt(cursor.getColumnIndex("id"));

                Bundle bundle = new Bundle();
                // The video screen receives the course model's uri with the course id appended.
                bundle.putParcelable("uri", ContentUris.withAppendedId(db().uri(), courseId));
                // The drawer is turned off before the screen is stacked; ESQActivity's back-stack
                // listener turns it on again when the stack empties.
                parent().setDrawerToggle(false);
                startFragment(new ESQVideoTraining(), true, bundle);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        ESQAppBarUtils.setAppBar(parent(), true, mTitle);
        // Changes in the sync status of db() come back through onStatusChange, which reloads the
        // list.
        setHasSyncStatusObserver(TAG, this, db());
        setHasSwipeRefreshView(mView, R.id.swipe_container, this);
        // After the view is recreated, initLoader reuses an existing loader with id 0 instead of
        // querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), db().uri(), null, "program_id = ?",
                new String[]{mProgramId}, "urut ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The progress is hidden on every load, including an empty one.
        ESQControls.setGone(mView, R.id.loadingProgress);
        ESQControls.setVisible(mView, R.id.swipe_container);
        adapter.swapCursor(data);
        // Example: the first load returns 0 rows, so the flag is set and a sync is requested.
        // After the sync the loader restarts; if the table still has no rows for this program, the
        // flag prevents a second sync and the list stays empty.
        if (data.getCount() == 0 && !mSyncRequested) {
            mSyncRequested = true;
            onRefresh();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor the loader is about to close so the adapter no longer reads it.
        adapter.swapCursor(null);
    }

    @Override
    public void onRefresh() {
        // Without a network no sync starts; the spinner is hidden and a toast says a network is
        // needed.
        if (inNetwork()) {
            // The sync runs through the activity's SyncUtils for the course authority, and its end
            // arrives at onStatusChange.
            parent().sync().requestSync(ESQCourseModel.AUTHORITY);
            setSwipeRefreshing(true);
        } else {
            hideRefreshingProgress();
            Toast.makeText(getActivity(), _s(R.string.toast_network_required), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStatusChange(boolean refreshing) {
        // Only the end of a sync reloads the list; the start is ignored.
        if (!refreshing) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public Class<ESQCourseModel> database() {
        return ESQCourseModel.class;
    }
}
