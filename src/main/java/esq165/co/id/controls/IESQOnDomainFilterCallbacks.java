/*
 * Callback contract that receives the column domain after a field value changes.
 */
package esq165.co.id.controls;

import esq165.co.id.core.orm.fields.ESQColumn;

public interface IESQOnDomainFilterCallbacks {
    String TAG = IESQOnDomainFilterCallbacks.class.getSimpleName();
    void onFieldValueChanged(ESQColumn.ColumnDomain domain);
}
