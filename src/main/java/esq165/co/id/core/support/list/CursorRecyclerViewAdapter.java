package esq165.co.id.core.support.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor: one item per row, the row's _id as the stable item id.
 * Subclasses bind a holder from the cursor already moved to its row.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Context mContext;
    private Cursor mCursor;
    private int mRowIdColumn;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
        mRowIdColumn = (cursor != null) ? cursor.getColumnIndex("_id") : -1;
        setHasStableIds(true);
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (mCursor != null && mCursor.moveToPosition(position)) {
            onBindViewHolder(viewHolder, mCursor);
        }
    }

    @Override
    public int getItemCount() {
        return (mCursor != null) ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (mCursor != null && mRowIdColumn != -1 && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Shows the new cursor's rows. The old cursor is not closed: a loader that delivered it owns it.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        mRowIdColumn = (newCursor != null) ? newCursor.getColumnIndex("_id") : -1;
        notifyDataSetChanged();
        return oldCursor;
    }
}
