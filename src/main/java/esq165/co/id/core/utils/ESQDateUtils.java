package esq165.co.id.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the epoch-millisecond dates the app stores (e.g. _write_date) for display.
 */
public class ESQDateUtils {
    public static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy HH:mm";

    /**
     * 0 (no date stored) gives an empty string.
     */
    public static String convertToDateString(long millis) {
        if (millis <= 0) {
            return "";
        }
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(new Date(millis));
    }
}
