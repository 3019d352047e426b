package esq165.co.id.core.orm.fields;

/**
 * One column of a model, declared as a field of the model. The field's Java name is the column
 * name; the label is only for display. A OneToMany column is not stored in its own table: it gives
 * the other model's table a link column named "<this table>_id".
 */
public class ESQColumn {

    public enum RelationType {
        OneToMany
    }

    /**
     * A value chosen for a column in a filter.
     */
    public static class ColumnDomain {
    }

    private String name;
    private final String label;
    private final Class<?> type;
    private final RelationType relationType;
    private boolean notNull = false;
    private boolean replaceOnConflict = false;
    private Object defaultValue = null;

    public ESQColumn(String label, Class<?> type) {
        this(label, type, null);
    }

    public ESQColumn(String label, Class<?> type, RelationType relationType) {
        this.label = label;
        this.type = type;
        this.relationType = relationType;
    }

    public ESQColumn setNotNull() {
        notNull = true;
        return this;
    }

    /**
     * A new row with the same value in this column replaces the stored one.
     */
    public ESQColumn setReplaceOnConflict(boolean replace) {
        replaceOnConflict = replace;
        return this;
    }

    public ESQColumn setDefaultValue(Object value) {
        defaultValue = value;
        return this;
    }

    /**
     * The field type (ESQInteger, ESQText, ESQDateTime), or the related model class.
     */
    public Class<?> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RelationType getRelationType() {
        return relationType;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public boolean isReplaceOnConflict() {
        return replaceOnConflict;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
