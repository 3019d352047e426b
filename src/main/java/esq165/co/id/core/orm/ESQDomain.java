package esq165.co.id.core.orm;

/**
 * A filter on a model's records; the sync adapter keeps one per model name.
 */
public class ESQDomain {
}
