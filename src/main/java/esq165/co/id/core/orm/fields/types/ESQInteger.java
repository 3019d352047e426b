package esq165.co.id.core.orm.fields.types;

/**
 * Column type: a whole number, stored as an SQLite INTEGER.
 */
public class ESQInteger {
    public static final String SQL_TYPE = "INTEGER";
}
