package esq165.co.id.core.utils;

import android.content.Context;

/**
 * Reads app resources for code that holds only a context.
 */
public class ESQResource {

    public static String string(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
