/*
 * Package list screen: a cursor loader reads ESQNewPackageModel rows, a background task converts
 * them to ESQPackageNew objects, and the result goes to ESQNewPackageAdapter. The first display
 * and each pull to refresh request syncs for both the order history and package authorities. When
 * syncing stops the loader restarts, so the list is rebuilt from the new rows. The adapter reports
 * buy and detail clicks back through BeliPaketInterface. A buy click opens ESQAddToChartDialog,
 * whose confirmation leads to ESQShoppingChart, and a detail click opens ESQPackageDetail.
 */
package esq165.co.id.addons.esqpremium;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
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
import android.widget.ListView;
import android.widget.Toast;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.adapter.ESQNewPackageAdapter;
import esq165.co.id.addons.esqpremium.dialog.ESQAddToChartDialog;
import esq165.co.id.addons.esqpremium.model.ESQPackageNew;
import esq165.co.id.addons.esqpremium.utils.CursorToObjArrayList;
import esq165.co.id.base.addons.esqpremium.model.ESQNewPackageModel;
import esq165.co.id.base.addons.esqpremium.model.ESQOrderHistoryModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.addons.fragment.IESQSyncStatusObserverListener;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;

import java.util.ArrayList;
import java.util.List;

public class ESQNewPackage extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, IESQSyncStatusObserverListener,
        SwipeRefreshLayout.OnRefreshListener, ESQNewPackageAdapter.BeliPaketInterface,
        ESQAddToChartDialog.AddToChartInterface {
    public static final String TAG = ESQNewPackage.class.getSimpleName();
    public static final String KEY = ESQNewPackage.class.getSimpleName();

    ListView lvPackage;
    ESQNewPackageAdapter adapter;
    /**
     * Set to this in onCreate, which runs before onCreateView builds the adapter with it, so the
     * adapter's clicks come back to this fragment.
     */
    ESQNewPackageAdapter.BeliPaketInterface mBeliPaketInterface;
    /**
     * Rebuilt with each view; its confirmation arrives through onSubmitOk.
     */
    ESQAddToChartDialog mAddToChartDialog;

    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBeliPaketInterface = this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;
        setHasSyncStatusObserver(TAG, this, db());
        setHasSwipeRefreshView(mView, R.id.swipe_container, this);
        ESQAppBarUtils.setAppBar(parent(), true, "Package");

        // Loader 0 shows the stored packages while onRefresh requests fresh ones.
        getLoaderManager().initLoader(0, null, this);
        onRefresh();

        // After 500 ms the spinner gives way to the list, even if no rows have arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ESQControls.setGone(mView, R.id.loadingProgress);
                ESQControls.setVisible(mView, R.id.swipe_container);
            }
        }, 500);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_esq_program_package, container, false);
        // A new dialog is made with each view; it reports to this fragment and is shown without a
        // title.
        mAddToChartDialog = new ESQAddToChartDialog();
        mAddToChartDialog.setAddToChartInterface(this);
        mAddToChartDialog.setStyle(ESQAddToChartDialog.STYLE_NO_TITLE, 0);

        lvPackage = (ListView)view.findViewById(R.id.lvPackage);
        // The adapter starts with no data; NewPackageTask supplies the list later through setData.
        adapter = new ESQNewPackageAdapter(getActivity(), null, mBeliPaketInterface);

        lvPackage.setAdapter(adapter);

        return view;
    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        List<ESQDrawerItem> items = new ArrayList<>();
        items.add(new ESQDrawerItem(KEY)
                .setTitle("Package")
                .setIcon(R.drawable.icon_package)
                .setInstance(new ESQNewPackage()));
        return items;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<ESQNewPackageModel> database() {
        return ESQNewPackageModel.class;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), db().uri(),null,null,null,null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor leaves the list and the views unchanged.
        if (data.getCount() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ESQControls.setGone(mView, R.id.loadingProgress);
                    ESQControls.setVisible(mView, R.id.swipe_container);
                    setHasSwipeRefreshView(mView, R.id.swipe_container, ESQNewPackage.this);
                }
            }, 500);

            // A cursor of its own is converted to objects off the main thread, as a restarted
            // loader closes its old one; the adapter is updated in onPostExecute.
            new NewPackageTask().execute(queryAgain(loader));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onRefresh() {
        if (inNetwork()) {
            // Order history and packages are both requested on every refresh.
            parent().sync().requestSync(ESQOrderHistoryModel.AUTHORITY);
            parent().sync().requestSync(ESQNewPackageModel.AUTHORITY);
            setSwipeRefreshing(true);
        }
        else {
            hideRefreshingProgress();
            Toast.makeText(getActivity(), _s(R.string.toast_network_required), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStatusChange(boolean isSyncing) {
        // A finished sync restarts loader 0, which leads back to onLoadFinished and a new
        // NewPackageTask.
        if(!isSyncing) getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onClickBeliPaketButton() {
        // Shows the add-to-cart dialog, tagged with its simple class name; onSubmitOk handles its
        // confirmation.
        mAddToChartDialog.show(getActivity().getSupportFragmentManager(), ESQAddToChartDialog.class.getSimpleName());
    }

    @Override
    public void onClickDetailPackage(int position) {
        // The drawer toggle is turned off before the next screen is pushed, here and in
        // onSubmitOk.
        parent().setDrawerToggle(false);
        ESQPackageDetail f = new ESQPackageDetail();
        Bundle bundle = new Bundle();
        // The value received as position goes to ESQPackageDetail under the key "id"; for example,
        // position 2 arrives there as id 2.
        bundle.putInt("id", position);
        startFragment(f, true, bundle);
    }

    @Override
    public void onSubmitOk() {
        parent().setDrawerToggle(false);
        ESQShoppingChart f = new ESQShoppingChart();
        startFragment(f, true);
    }

    /**
     * Converts the cursor from queryAgain in the background and closes it there, since the task
     * owns it. Back on the main thread it replaces the adapter's data and ends the refresh
     * spinner.
     */
    private class NewPackageTask extends AsyncTask<Cursor, Void, List<ESQPackageNew>> {

        @Override
        protected List<ESQPackageNew> doInBackground(Cursor... params) {
            List<ESQPackageNew> packages = CursorToObjArrayList.cursorToNewPackageList(params[0]);
            params[0].close();
            return packages;
        }

        @Override
        protected void onPostExecute(List<ESQPackageNew> esqPackageNews) {
            super.onPostExecute(esqPackageNews);
            adapter.setData(esqPackageNews);
            hideRefreshingProgress();
        }
    }


}
