/*
 * Callback contract that receives the row of a newly created quick record.
 */
package esq165.co.id.controls;

import esq165.co.id.core.orm.ESQDataRow;

public interface IESQOnQuickRecordCreateListener {
    void onRecordCreated(ESQDataRow row);
}
