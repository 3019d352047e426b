/*
 * Wraps a BaseFragment subclass so it can be instantiated on demand and flagged as the default
 * addon. get builds a new instance by reflection on each call, and returns null after logging if
 * that fails.
 */
package esq165.co.id.core.support.addons;

import android.util.Log;

import esq165.co.id.core.support.addons.fragment.BaseFragment;

public class ESQAddon
{
    public static final String TAG = ESQAddon.class.getSimpleName();

    private Class<?> addon = null;
    private Boolean isDefault = false;

    public ESQAddon(Class<? extends BaseFragment> addon_class) {
        this.addon = addon_class;
    }

    public ESQAddon setDefault() {
        isDefault = true;
        return this;
    }

    public Object get() {
        Object o = null;
        try {
            o = addon.newInstance();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return o;
    }

    public Boolean isDefault() {
        return this.isDefault;
    }
}
