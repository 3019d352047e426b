package esq165.co.id.core.orm;

import java.util.HashMap;

/**
 * One record as column name to value, as ESQCursorUtils.toDatarow reads it from a cursor.
 */
public class ESQDataRow extends HashMap<String, Object> {
}
