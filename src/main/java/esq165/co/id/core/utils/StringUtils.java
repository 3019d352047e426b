package esq165.co.id.core.utils;

import android.util.Patterns;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Text checks and formats used by the screens.
 */
public class StringUtils {
    /** The server's date-time form, e.g. "2019-03-31 23:59:59". */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 150000 gives "Rp 150.000". */
    public static String formatCurrencyRupiah(int value) {
        return formatCurrencyRupiah((double) value);
    }

    public static String formatCurrencyRupiah(double value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return "Rp " + new DecimalFormat("#,##0", symbols).format(value);
    }

    /** A video's length: 65000 ms gives "01:05", 3725000 ms gives "1:02:05". */
    public static String getTimeString(long millis) {
        return milliSecondsToTimer(millis);
    }

    /** A play position: 65000 ms gives "01:05", 3725000 ms gives "1:02:05". */
    public static String milliSecondsToTimer(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** "budi SANTOSO" gives "Budi Santoso". */
    public static String sentenceCapitalizeString(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            out.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return out.toString();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the device's time zone as epoch milliseconds; 0 when the text is
     * not such a date.
     */
    public static long getMillisFromDateTimeString(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTime).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
