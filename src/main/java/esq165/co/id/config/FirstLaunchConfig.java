/*
 * Holds onFirstLaunch, a hook taking a context and a user whose empty body does nothing.
 */
package esq165.co.id.config;

import android.content.Context;

import esq165.co.id.core.ESQUser;

public class FirstLaunchConfig {

    public static void onFirstLaunch(Context context, ESQUser esqUser) {
    }
}
