/*
 * Gathers the ESQAddon values held in a subclass's fields by reflection and puts a default addon
 * first. getAddons scans once and caches the list; getDefaultAddon rescans on every call, which
 * also rebuilds that cached list.
 */
package esq165.co.id.core.support.addons;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ESQAddonsHelper
{
    public static final String TAG = ESQAddonsHelper.class.getSimpleName();

    private List<ESQAddon> addons = new ArrayList<>();
    private ESQAddon defaultAddon = null;

    public List<ESQAddon> getAddons() {
        if (addons.size() <= 0) {
            prepareAddons();
        }
        return addons;
    }

    private void prepareAddons() {
        addons.clear();

        // getDeclaredFields on the runtime class sees only fields declared by that subclass, not
        // inherited ones.
        Field []declaredFields = getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.getType().isAssignableFrom(ESQAddon.class)) {
                field.setAccessible(true);
                try {
                    ESQAddon addon = ((ESQAddon) field.get(this));
                    if (addon.isDefault()) {
                        defaultAddon = addon;
                        // Each default found is inserted at the front, so with several defaults
                        // the last one scanned leads.
                        addons.add(0, defaultAddon);
                    } else {
                        addons.add(addon);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

            }
        }
    }

    public ESQAddon getDefaultAddon() {
        prepareAddons();
        return defaultAddon;
    }
}
