/*
 * Looks up the logged-in user's account and asks ContentResolver to sync an authority for it,
 * either right now or on a period. When no user is logged in, both methods return without doing
 * anything. Each get call makes a new instance that holds only the context.
 */
package esq165.co.id.core.support.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import esq165.co.id.core.ESQUser;

/**
 * Asks the system to sync an authority for the logged-in user's account.
 */
public class SyncUtils {
    public static final String TAG = SyncUtils.class.getSimpleName();

    private final Context mContext;

    private SyncUtils(Context context) {
        mContext = context;
    }

    public static SyncUtils get(Context context) {
        return new SyncUtils(context);
    }

    private Account account() {
        ESQUser user = ESQUser.current(mContext);
        return user != null ? user.getAccount() : null;
    }

    /**
     * Syncs the authority now.
     */
    public void requestSync(String authority) {
        Account account = account();
        if (account == null) return;
        Bundle extras = new Bundle();
        // A manual, expedited sync runs ahead of queued syncs and regardless of the user's
        // auto-sync settings.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, authority, extras);
    }

    /**
     * Syncs the authority automatically, every interval * unit * factor seconds (so 720, 60, 1
     * is every 720 minutes).
     */
    public void setSyncPeriodic(String authority, long interval, long unit, long factor) {
        Account account = account();
        if (account == null) return;
        // The account is made syncable and auto-syncing before the period is added; 720, 60, 1
        // gives 43200 seconds.
        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.setSyncAutomatically(account, authority, true);
        ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, interval * unit * factor);
    }
}
