package esq165.co.id.core.support.addons.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import esq165.co.id.App;
import esq165.co.id.ESQActivity;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;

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
    private ESQModel mSyncObserverModel;
    private Object mSyncObserverHandle;

    /**
     * Runs on a system thread for every sync status change; the screen hears on its own thread
     * whether the observed model is still syncing.
     */
    private final SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifySyncStatus();
                }
            });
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

    public void startFragment(Fragment fragment, boolean addToBackState) {
        startFragment(fragment, addToBackState, null);
    }

    public void startFragment(Fragment fragment, boolean addToBackState, Bundle options) {
        if (options != null) {
            fragment.setArguments(options);
        }
        parent().loadFragment(fragment, addToBackState);
    }

    /**
     * The listener hears whether the model's authority is still syncing after each sync status
     * change while this screen is resumed; the refresh spinner is hidden once it is not.
     */
    public void setHasSyncStatusObserver(String key, IESQSyncStatusObserverListener listener, ESQModel model) {
        mSyncObserverKey = key;
        mSyncStatusListener = listener;
        mSyncObserverModel = model;
        if (isResumed()) {
            addSyncStatusObserver();
        }
    }

    private void addSyncStatusObserver() {
        if (mSyncStatusListener != null && mSyncObserverHandle == null) {
            mSyncObserverHandle = ContentResolver.addStatusChangeListener(
                    ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
                    mSyncStatusObserver);
        }
    }

    private void removeSyncStatusObserver() {
        if (mSyncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
            mSyncObserverHandle = null;
        }
    }

    private void notifySyncStatus() {
        if (mSyncStatusListener == null || !isAdded()) {
            return;
        }
        boolean refreshing = false;
        ESQUser user = user();
        Account account = (user != null) ? user.getAccount() : null;
        if (account != null) {
            String authority = mSyncObserverModel.authority();
            refreshing = ContentResolver.isSyncActive(account, authority)
                    || ContentResolver.isSyncPending(account, authority);
        }
        Log.d(TAG, mSyncObserverKey + " sync of " + mSyncObserverModel.getModelName() + " pending: " + refreshing);
        if (!refreshing) {
            hideRefreshingProgress();
        }
        mSyncStatusListener.onStatusChange(refreshing);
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
}
