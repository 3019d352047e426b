package esq165.co.id.core.service;

/**
 * Sync helpers for an adapter; the adapter only declares a field of this type.
 */
public class ESQSyncDataUtils {
}
