package esq165.co.id.core.orm.fields.types;

/**
 * Column type: a date and time as the server writes it ("yyyy-MM-dd HH:mm:ss"), stored as
 * SQLite DATETIME.
 */
public class ESQDateTime {
    public static final String SQL_TYPE = "DATETIME";
}
