/*
 * Shows one notification and marks it as read. The row id comes from the last path segment of the
 * "uri" argument, and onCreateView sets that row's status to 1 through the content resolver. A
 * cursor loader then reads the row, putting its title into a TextView and its isi field, as HTML,
 * into a WebView.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import esq165.co.id.R;
import esq165.co.id.base.addons.esqpremium.model.ESQNotificationModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.drawer.ESQDrawerItem;

import java.util.List;

public class ESQNotificationDetail extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    public static String TAG = ESQNotificationDetail.class.getSimpleName();
    TextView tvTitle;
    WebView wvContent;
    private int mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set. With no uri, mId stays 0; a last segment that is not an integer
        // makes parseInt throw NumberFormatException.
        Uri notificationUri = getArguments().getParcelable("uri");
        if (notificationUri != null) {
            mId = Integer.parseInt(notificationUri.getLastPathSegment());
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLoaderManager().initLoader(0, null, this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_notification, container, false);

        tvTitle = (TextView) view.findViewById(R.id.tvNotificationTitle);
        wvContent = (WebView) view.findViewById(R.id.tvNotificationContent);
        wvContent.getSettings().setJavaScriptEnabled(true);

        // The status update runs each time the view is built, before the loader reads the row.
        updateNotificationStatus(mId);

        return view;
    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        // Returns null rather than a list; this screen offers no drawer items of its own.
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<ESQNotificationModel> database() {
        return ESQNotificationModel.class;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Appends mId to the table URI; for example, id 7 gives a URI ending in /7.
        Uri selectUri = ContentUris.withAppendedId(db().uri(), mId);
        return new CursorLoader(getActivity(), selectUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor, such as one for an id with no row, leaves the views as laid out.
        if (data.getCount() > 0) {
            data.moveToFirst();
            String title  = data.getString(data.getColumnIndex("title"));
            String isi = data.getString(data.getColumnIndex("isi"));

            tvTitle.setText(title);
            // isi is loaded as HTML text in UTF-8, not fetched from a URL.
            wvContent.loadDataWithBaseURL("", isi,"text/html", "UTF-8", "");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * Sets status to 1 on the row whose _id matches, selecting by argument rather than by appended
     * id; if no row matches, nothing changes.
     */
    private void updateNotificationStatus(int id) {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        String sSelection = "_id = ?";
        String[] sArgs = { String.valueOf(id) };
        getActivity().getContentResolver().update(db().uri(), values, sSelection, sArgs);
    }

}
