package esq165.co.id.core.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.fields.ESQColumn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Base of every model: a table named after the model, whose columns are the model's ESQColumn
 * fields (under their field names), served by the content provider at uri(). A model made with a
 * null name is only a helper to createInstance another model.
 */
public class ESQModel {
    public static final String TAG = ESQModel.class.getSimpleName();
    /** Every authority is this prefix plus a name, e.g. "esq165.co.id.provider.content.sync.video". */
    public static final String AUTHORITY_PREFIX = App.APPLICATION_ID + ".provider.content.sync.";

    private final Context mContext;
    private final String mModelName;
    private final ESQUser mUser;

    public ESQModel(Context context, String name, ESQUser user) {
        mContext = context;
        mModelName = name;
        mUser = user;
    }

    /**
     * A new instance of the given model class, with this helper's context and user.
     */
    public ESQModel createInstance(Class<?> type) {
        try {
            return (ESQModel) type.getConstructor(Context.class, ESQUser.class)
                    .newInstance(mContext, mUser);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create model " + type.getName(), e);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public String getModelName() {
        return mModelName;
    }

    /**
     * The table: the model name with dots as underscores ("bank.instructions" gives
     * "bank_instructions", the name the joins use).
     */
    public String getTableName() {
        return mModelName.replace(".", "_");
    }

    public Uri buildURI(String authority) {
        return Uri.parse("content://" + authority + "/" + getTableName());
    }

    /**
     * Models that keep this default are served under the prefix plus their name.
     */
    public Uri uri() {
        return buildURI(AUTHORITY_PREFIX + getModelName());
    }

    public String authority() {
        return uri().getAuthority();
    }

    /** The sync address; null for models that are not synced. */
    public String url() {
        return null;
    }

    /** The form body of the sync request; null sends none. */
    public String postParams() {
        return null;
    }

    /** A body built from local rows; null when there is nothing to send. */
    public String postParamsWithArg() {
        return null;
    }

    /**
     * Stores the server's answer; the base model stores nothing.
     */
    public void handleResponse(String response) throws JSONException {
    }

    /** The columns to read; null reads every column of the table. */
    public String[] defaultProjection() {
        return null;
    }

    /** The tables to read from; null reads this model's table alone. */
    public SQLiteQueryBuilder defaultQueryBuilder() {
        return null;
    }

    /**
     * Every ESQColumn field of the model, named after its field. Read on each call, because some
     * models set their fields in their constructor after this one has run.
     */
    public List<ESQColumn> getColumns() {
        List<ESQColumn> columns = new ArrayList<>();
        for (Class<?> cls = getClass(); cls != ESQModel.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.getType() != ESQColumn.class) continue;
                try {
                    field.setAccessible(true);
                    ESQColumn column = (ESQColumn) field.get(this);
                    if (column != null) {
                        column.setName(field.getName());
                        columns.add(column);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return columns;
    }

    public List<ESQColumn> getRelationColumns() {
        List<ESQColumn> relations = new ArrayList<>();
        for (ESQColumn column : getColumns()) {
            if (column.getRelationType() != null) relations.add(column);
        }
        return relations;
    }

    public boolean isEmptyTable() {
        Cursor cursor = mContext.getContentResolver().query(uri(), null, null, null, null);
        if (cursor == null) return true;
        boolean empty = cursor.getCount() == 0;
        cursor.close();
        return empty;
    }

    /**
     * The "id" of every stored row, comma separated; null when the table is empty.
     */
    protected String genPostArgs() {
        Cursor cursor = mContext.getContentResolver().query(uri(), null, null, null, null);
        if (cursor == null) return null;
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex("id")));
        }
        cursor.close();
        return ids.isEmpty() ? null : TextUtils.join(",", ids);
    }
}
