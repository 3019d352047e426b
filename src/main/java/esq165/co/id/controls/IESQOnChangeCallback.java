/*
 * Callback contract that receives a data row whose value changed.
 */
package esq165.co.id.controls;

import esq165.co.id.core.orm.ESQDataRow;

public interface IESQOnChangeCallback {
    String TAG = IESQOnChangeCallback.class.getSimpleName();
    void onValueChange(ESQDataRow row);
}
