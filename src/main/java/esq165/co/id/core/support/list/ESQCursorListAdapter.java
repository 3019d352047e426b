package esq165.co.id.core.support.list;

import android.database.Cursor;
import android.view.View;

import esq165.co.id.core.orm.ESQDataRow;

/**
 * Holds the callback that list screens implement to fill a row view from its cursor row.
 */
public class ESQCursorListAdapter {

    public interface OnViewBindListener {
        void onViewBind(View view, Cursor cursor, ESQDataRow row);
    }
}
