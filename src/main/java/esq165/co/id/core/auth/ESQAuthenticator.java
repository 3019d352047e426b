/*
 * Answers the account framework for the app's account type. addAccount creates nothing itself: it
 * returns an intent for ESQLogin that carries the framework's response object. Token and property
 * requests throw, credential and label requests return null, and every feature query answers
 * false.
 */
package esq165.co.id.core.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import esq165.co.id.core.account.ESQLogin;

/**
 * Authenticator of the app's account type. Adding an account opens the login screen with
 * "key_account_request"; the account is made there by ESQAccountManager.
 */
public class ESQAuthenticator extends AbstractAccountAuthenticator
{
    /**
     * The context the login intent is built against.
     */
    private final Context mContext;

    public ESQAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(mContext, ESQLogin.class);
        intent.putExtra("key_account_request", true);
        // the login form shows even while another user is logged in
        intent.putExtra("create_new_account", true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle result = new Bundle();
        // Returning KEY_INTENT instead of account details asks the framework to start this intent,
        // so the outcome depends on the opened screen.
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing properties is refused with an exception, while confirmCredentials and
        // updateCredentials just return null.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Answers false whatever features are asked, so a caller filtering accounts by feature
        // finds no match.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
