package esq165.co.id.listeners;

/**
 * A failure handed to IESQResponse and IESQLoginCallback listeners.
 */
public class ESQError {
}
