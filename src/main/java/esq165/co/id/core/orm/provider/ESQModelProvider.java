/*
 * Routes each content URI to a model by its authority and runs queries and writes on the one
 * shared SQLite database. The model map and the database helper are built on first use, not in
 * onCreate. A URI with more than one path segment names a single row: its last segment is bound as
 * the first "?" argument, ahead of the caller's own arguments. After every write, the changed
 * model's URI is notified, and so is the URI of each model whose default query builder reads the
 * changed table.
 */
package esq165.co.id.core.orm.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.ESQSQLite;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Serves every model's authority (the manifest lists them all on this one provider): the rows of
 * content://AUTHORITY/table, and one row by content://AUTHORITY/table/_id.
 */
public class ESQModelProvider extends ContentProvider {
    public static final String TAG = ESQModelProvider.class.getSimpleName();

    /**
     * Keyed by authority and filled once from ESQSQLite.models, so a model reached only through a
     * relation is served too.
     */
    private Map<String, ESQModel> mModels;
    private ESQSQLite mSQLite;

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized Map<String, ESQModel> models() {
        if (mModels == null) {
            mModels = new LinkedHashMap<>();
            for (ESQModel model : ESQSQLite.models(getContext(), null)) {
                mModels.put(model.authority(), model);
            }
        }
        return mModels;
    }

    private ESQModel model(Uri uri) {
        ESQModel model = models().get(uri.getAuthority());
        if (model == null) throw new IllegalArgumentException("Unknown uri " + uri);
        return model;
    }

    private synchronized SQLiteDatabase db() {
        // Built with a null user, which ESQSQLite replaces with a default user when naming the
        // database file.
        if (mSQLite == null) mSQLite = new ESQSQLite(getContext(), null);
        return mSQLite.getWritableDatabase();
    }

    /** The _id of a row uri, or null for the whole table. */
    private static String rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(segments.size() - 1) : null;
    }

    private static String where(String rowWhere, String selection) {
        // where("_id = ?", "title = ?") gives "(_id = ?) AND (title = ?)"; the brackets stop an OR
        // in the caller's selection from widening the row test.
        return TextUtils.isEmpty(selection) ? rowWhere : "(" + rowWhere + ") AND (" + selection + ")";
    }

    private static String[] args(String id, String[] selectionArgs) {
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        // The id takes slot 0 because the row test comes first in the joined where; id "5" with
        // selectionArgs {"x"} gives {"5", "x"}.
        args[0] = id;
        if (count > 0) System.arraycopy(selectionArgs, 0, args, 1, count);
        return args;
    }

    /**
     * Tells the loaders of this model, and of every model whose join reads its table, to reload.
     */
    private void notifyChange(ESQModel changed) {
        // Word boundaries make "course" match "course" or "course AS c" but not "course_video",
        // since an underscore is a word character.
        Pattern table = Pattern.compile("\\b" + changed.getTableName() + "\\b");
        for (ESQModel model : models().values()) {
            SQLiteQueryBuilder builder = model.defaultQueryBuilder();
            // A model without a builder reads only its own table, so it is told only of its own
            // changes.
            if (model == changed || (builder != null && table.matcher(builder.getTables()).find())) {
                getContext().getContentResolver().notifyChange(model.uri(), null);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        ESQModel model = model(uri);
        SQLiteQueryBuilder builder = model.defaultQueryBuilder();
        if (builder == null) {
            builder = new SQLiteQueryBuilder();
            builder.setTables(model.getTableName());
        }
        if (projection == null) projection = model.defaultProjection();
        String id = rowId(uri);
        if (id != null) {
            // Qualified with the table name because a joined builder may read several tables that
            // each have an _id.
            selection = where(model.getTableName() + "._id = ?", selection);
            selectionArgs = args(id, selectionArgs);
        }
        Cursor cursor = builder.query(db(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        ESQModel model = model(uri);
        // A row URI gives vnd.android.cursor.item/vnd.<authority>; a table URI gives the dir form.
        return (rowId(uri) == null ? "vnd.android.cursor.dir/vnd." : "vnd.android.cursor.item/vnd.")
                + model.authority();
    }

    /**
     * A row with the _id (or another unique column) of a stored row replaces it.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ESQModel model = model(uri);
        // With CONFLICT_REPLACE, a stored row with the same _id or a unique value is deleted
        // before the new one goes in; -1 means the insert failed and leads to a null URI.
        long id = db().insertWithOnConflict(model.getTableName(), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(model);
        return id == -1 ? null : ContentUris.withAppendedId(model.uri(), id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        ESQModel model = model(uri);
        SQLiteDatabase db = db();
        int count = 0;
        // One transaction commits every row together, and listeners are notified once after it
        // ends; count covers only the rows that did not return -1.
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                if (db.insertWithOnConflict(model.getTableName(), null, row,
                        SQLiteDatabase.CONFLICT_REPLACE) != -1) count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(model);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ESQModel model = model(uri);
        String id = rowId(uri);
        if (id != null) {
            // Unqualified here because update runs on the bare table, not on a join.
            selection = where("_id = ?", selection);
            selectionArgs = args(id, selectionArgs);
        }
        int count = db().update(model.getTableName(), values, selection, selectionArgs);
        notifyChange(model);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ESQModel model = model(uri);
        String id = rowId(uri);
        if (id != null) {
            selection = where("_id = ?", selection);
            selectionArgs = args(id, selectionArgs);
        }
        int count = db().delete(model.getTableName(), selection, selectionArgs);
        notifyChange(model);
        return count;
    }
}
