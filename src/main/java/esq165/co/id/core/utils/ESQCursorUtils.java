package esq165.co.id.core.utils;

import android.database.Cursor;

import esq165.co.id.core.orm.ESQDataRow;

public class ESQCursorUtils
{
    public static final String TAG = ESQCursorUtils.class.getSimpleName();

    /**
     * Each column name becomes a key; duplicate names keep the last column's value.
     */
    public static ESQDataRow toDatarow(Cursor cr) {
        ESQDataRow row = new ESQDataRow();
        for (String col : cr.getColumnNames()) {
            row.put(col, cursorValue(col, cr));
        }
        return row;
    }

    /**
     * SQL NULL maps to Boolean false, not null, so callers cannot tell NULL from false. Integers
     * are read as long, so timestamps keep all their bits.
     */
    public static Object cursorValue(String column, Cursor cr) {
        Object o = false;
        int index = cr.getColumnIndex(column);
        switch (cr.getType(index)) {
            case Cursor.FIELD_TYPE_NULL:
                o = false;
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                o = cr.getLong(index);
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                o = cr.getFloat(index);
                break;
            case Cursor.FIELD_TYPE_STRING:
                o = cr.getString(index);
                break;
            case Cursor.FIELD_TYPE_BLOB:
                o = cr.getBlob(index);
                break;
        }
        return o;
    }
}
