package esq165.co.id.core.support.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A fragment pager with one page per cursor row. Subclasses build each page from the cursor moved
 * to that page's row.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private Cursor mCursor;

    public CursorFragmentPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        mContext = context;
        mCursor = cursor;
    }

    public abstract Fragment getItem(Context context, Cursor cursor, int position);

    @Override
    public Fragment getItem(int position) {
        mCursor.moveToPosition(position);
        return getItem(mContext, mCursor, position);
    }

    @Override
    public int getCount() {
        return (mCursor != null) ? mCursor.getCount() : 0;
    }
}
