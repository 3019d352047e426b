/*
 * Empty public class with no fields or methods.
 */
package esq165.co.id.core.utils;

public class ImageHandler {
}
