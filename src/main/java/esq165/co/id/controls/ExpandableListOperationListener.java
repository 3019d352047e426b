/*
 * Callback contract that hands the current adapter data list to a listener.
 */
package esq165.co.id.controls;

import java.util.List;

public interface ExpandableListOperationListener {
    void onAdapterDataChange(List<Object> data);
}
