package esq165.co.id.core.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import esq165.co.id.core.ESQUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's users as Android accounts of type KEY_ACCOUNT_TYPE, one per username, with the
 * user's fields as account user data. The logged-in user is the account whose "isActive" is true.
 */
public class ESQAccountManager {
    public static final String TAG = ESQAccountManager.class.getSimpleName();
    /** Shared with the authenticator xml and every sync-adapter xml. */
    public static final String KEY_ACCOUNT_TYPE = "esq165.co.id.auth";
    private static final String KEY_ACTIVE = "isActive";

    private static List<ESQUser> getAllAccounts(Context context) {
        AccountManager manager = AccountManager.get(context);
        List<ESQUser> users = new ArrayList<>();
        for (Account account : manager.getAccountsByType(KEY_ACCOUNT_TYPE)) {
            ESQUser user = new ESQUser();
            user.fillFromAccount(manager, account);
            user.setAccount(account);
            users.add(user);
        }
        return users;
    }

    public static boolean hasAnyAccount(Context context) {
        return !getAllAccounts(context).isEmpty();
    }

    /**
     * The logged-in user, with its Account set; null when nobody is logged in.
     */
    public static ESQUser getActiveUser(Context context) {
        for (ESQUser user : getAllAccounts(context)) {
            if (user.isActive()) return user;
        }
        return null;
    }

    public static boolean anyActiveUser(Context context) {
        return getActiveUser(context) != null;
    }

    /**
     * The stored user of this account name; null when there is no such account.
     */
    public static ESQUser getDetails(Context context, String username) {
        for (ESQUser user : getAllAccounts(context)) {
            if (user.getAccount().name.equals(username)) return user;
        }
        return null;
    }

    public static boolean isValidUserObj(Context context, ESQUser user) {
        return user != null && user.getUsername() != null
                && getDetails(context, user.getUsername()) != null;
    }

    /**
     * Makes the stored account of this username the only active one and returns its user; null
     * (and nothing changed) when the username has no account yet.
     */
    public static ESQUser login(Context context, Context caller, String username) {
        ESQUser user = getDetails(context, username);
        if (user == null) return null;
        AccountManager manager = AccountManager.get(context);
        for (ESQUser other : getAllAccounts(context)) {
            manager.setUserData(other.getAccount(), KEY_ACTIVE, String.valueOf(other.getAccount().equals(user.getAccount())));
        }
        user.setActive(true);
        return user;
    }

    /**
     * Adds the user as an account (name = username) and logs it in.
     */
    public static boolean createAccount(Context context, ESQUser user) {
        AccountManager manager = AccountManager.get(context);
        Account account = new Account(user.getUsername(), KEY_ACCOUNT_TYPE);
        if (!manager.addAccountExplicitly(account, user.getPassword(), user.getAsBundle())) {
            return false;
        }
        login(context, context, user.getUsername());
        return true;
    }

    /**
     * Writes newData's fields over the stored ones of the user's account.
     */
    public static void updateUserData(Context context, ESQUser user, ESQUser newData) {
        ESQUser stored = getDetails(context, (user != null ? user : newData).getUsername());
        if (stored == null) return;
        AccountManager manager = AccountManager.get(context);
        Bundle data = newData.getAsBundle();
        for (String key : data.keySet()) {
            manager.setUserData(stored.getAccount(), key, data.getString(key));
        }
    }
}
