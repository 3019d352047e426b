package esq165.co.id.core.support.addons.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import esq165.co.id.App;
import esq165.co.id.ESQActivity;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.service.receiver.IESQSyncFinishReceiver;

/**
 * Base of every addon screen. It runs inside an ESQActivity (parent()), reads its rows through the
 * model of database() (db()), opens other screens in the activity (startFragment) and reports the
 * end of a sync to its observer.
 */
public abstract class BaseFragment extends Fragment implements IESQBaseFragment {
    public static final String TAG = BaseFragment.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String mSyncObserverKey;
    private IESQSyncStatusObserverListener mSyncStatusListener;
    private boolean mSyncObserverRegistered = false;

    /**
     * Hears the end of every sync (the adapter's SYNC_FINISH): the rows may have changed.
     */
    private final IESQSyncFinishReceiver mSyncFinishReceiver = new IESQSyncFinishReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, mSyncObserverKey + ": a sync has ended");
            hideRefreshingProgress();
            mSyncStatusListener.onStatusChange(false);
        }
    };

    public BaseFragment() {
    }

    public ESQActivity parent() {
        return (ESQActivity) getActivity();
    }

    public ESQModel db() {
        Class<? extends ESQModel> modelClass = database();
        ESQModel model = null;
        if (modelClass != null) {
            model = new ESQModel(getContext(), null, user()).createInstance(modelClass);
        }
        return model;
    }

    public ESQUser user() {
        return ESQUser.current(getContext());
    }

    public void startFragment(Fragment fragment, boolean addToBackStack) {
        startFragment(fragment, addToBackStack, null);
    }

    public void startFragment(Fragment fragment, boolean addToBackStack, Bundle options) {
        if (options != null) {
            fragment.setArguments(options);
        }
        parent().loadFragment(fragment, addToBackStack);
    }

    /**
     * The listener hears, while this screen is resumed, each time a sync has ended (the model's
     * rows may be written by another model's sync); the refresh spinner is hidden then.
     */
    public void setHasSyncStatusObserver(String key, IESQSyncStatusObserverListener listener, ESQModel model) {
        mSyncObserverKey = key;
        mSyncStatusListener = listener;
        if (isResumed()) {
            addSyncStatusObserver();
        }
    }

    private void addSyncStatusObserver() {
        if (mSyncStatusListener != null && !mSyncObserverRegistered) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mSyncFinishReceiver,
                    new IntentFilter(IESQSyncFinishReceiver.SYNC_FINISH));
            mSyncObserverRegistered = true;
        }
    }

    private void removeSyncStatusObserver() {
        if (mSyncObserverRegistered) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mSyncFinishReceiver);
            mSyncObserverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addSyncStatusObserver();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeSyncStatusObserver();
    }

    public void setHasSwipeRefreshView(View parent, int resourceId, SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) parent.findViewById(resourceId);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(listener);
        }
    }

    public void setSwipeRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void hideRefreshingProgress() {
        setSwipeRefreshing(false);
    }

    public boolean inNetwork() {
        return ((App) getActivity().getApplicationContext()).inNetwork();
    }

    public String _s(int resId) {
        return getString(resId);
    }

    /**
     * The loader's query again, in a cursor of its own for work off the main thread: a restarted
     * loader closes the cursor it replaces. The caller closes this one.
     */
    public Cursor queryAgain(Loader<Cursor> loader) {
        CursorLoader query = (CursorLoader) loader;
        return getContext().getContentResolver().query(query.getUri(), query.getProjection(),
                query.getSelection(), query.getSelectionArgs(), query.getSortOrder());
    }
}
