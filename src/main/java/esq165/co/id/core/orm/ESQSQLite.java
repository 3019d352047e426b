package esq165.co.id.core.orm;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import esq165.co.id.base.addons.BaseModels;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQDateTime;
import esq165.co.id.core.orm.fields.types.ESQInteger;
import esq165.co.id.core.orm.fields.types.ESQText;
import esq165.co.id.data.ESQConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one database (named by ESQUser.getDBName). Its tables are those of BaseModels and of
 * the models their OneToMany columns point to.
 */
public class ESQSQLite extends SQLiteOpenHelper {
    public static final String TAG = ESQSQLite.class.getSimpleName();

    private final Context mContext;

    public ESQSQLite(Context context, ESQUser user) {
        // The name does not depend on the user, so a provider started before login opens the same file.
        super(context, (user != null ? user : new ESQUser()).getDBName(), null,
                ESQConstants.DATABASE_VERSION);
        mContext = context;
    }

    /**
     * BaseModels' models followed by those only reached through a relation (package_training).
     */
    public static List<ESQModel> models(Context context, ESQUser user) {
        Map<String, ESQModel> byTable = new LinkedHashMap<>();
        List<ESQModel> pending = new ArrayList<>(BaseModels.baseModels(context, user));
        while (!pending.isEmpty()) {
            ESQModel model = pending.remove(0);
            if (byTable.containsKey(model.getTableName())) continue;
            byTable.put(model.getTableName(), model);
            for (ESQColumn relation : model.getRelationColumns()) {
                pending.add(model.createInstance(relation.getType()));
            }
        }
        return new ArrayList<>(byTable.values());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        List<ESQModel> models = models(mContext, null);
        // table -> column definitions, link columns included
        Map<String, Map<String, String>> tables = new LinkedHashMap<>();
        for (ESQModel model : models) {
            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("_id", "_id INTEGER PRIMARY KEY");
            columns.put("_write_date", "_write_date INTEGER");
            for (ESQColumn column : model.getColumns()) {
                if (column.getRelationType() == null) {
                    columns.put(column.getName(), definition(column));
                }
            }
            tables.put(model.getTableName(), columns);
        }
        // a program's "courses" gives course a program_id, a course's "videos" gives video a course_id
        for (ESQModel model : models) {
            for (ESQColumn relation : model.getRelationColumns()) {
                String target = model.createInstance(relation.getType()).getTableName();
                String link = model.getTableName() + "_id";
                Map<String, String> columns = tables.get(target);
                if (!columns.containsKey(link)) columns.put(link, link + " INTEGER");
            }
        }
        for (Map.Entry<String, Map<String, String>> table : tables.entrySet()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getKey() + " ("
                    + TextUtils.join(", ", table.getValue().values()) + ")");
        }
    }

    private static String definition(ESQColumn column) {
        Class<?> type = column.getType();
        String sqlType = type == ESQInteger.class ? ESQInteger.SQL_TYPE
                : type == ESQDateTime.class ? ESQDateTime.SQL_TYPE : ESQText.SQL_TYPE;
        StringBuilder sql = new StringBuilder(column.getName()).append(' ').append(sqlType);
        if (column.isNotNull()) sql.append(" NOT NULL");
        if (column.isReplaceOnConflict()) sql.append(" UNIQUE ON CONFLICT REPLACE");
        Object value = column.getDefaultValue();
        if (value != null) {
            sql.append(" DEFAULT ").append(value instanceof Number ? value.toString()
                    : DatabaseUtils.sqlEscapeString(value.toString()));
        }
        return sql.toString();
    }

    /**
     * The tables hold copies of server data, so a new version starts them afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (ESQModel model : models(mContext, null)) {
            db.execSQL("DROP TABLE IF EXISTS " + model.getTableName());
        }
        onCreate(db);
    }

    /**
     * Deletes every row of the model's table.
     */
    public void clearTable(ESQModel model) {
        getWritableDatabase().delete(model.getTableName(), null, null);
        mContext.getContentResolver().notifyChange(model.uri(), null);
    }
}
