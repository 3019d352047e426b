package esq165.co.id.helper.Utils;

import android.os.Bundle;

/**
 * ESQBundleUtils class
 *
 */
public class ESQBundleUtils
{
	public static final String TAG = ESQBundleUtils.class.getSimpleName();

	/**
	 * check if data has key
	 *
	 * @param data bundle data to be checked
	 * @param key key in bundle
	 * @return exist or not
	 */
	public static boolean hasKey(Bundle data, String key)
	{
		boolean result = false;
		// A null bundle counts as not having the key, so callers need not check for null first.
		if ( data != null ) {
			result = data.containsKey(key);
		}
		return result;
	}
}
