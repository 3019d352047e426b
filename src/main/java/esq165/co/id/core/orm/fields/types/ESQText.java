package esq165.co.id.core.orm.fields.types;

/**
 * Column type: a string, stored as SQLite TEXT.
 */
public class ESQText {
    public static final String SQL_TYPE = "TEXT";
}
