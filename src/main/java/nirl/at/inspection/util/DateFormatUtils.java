/*
 * Formats a date with a given pattern and locale, and turns a missing date into text.
 */
package nirl.at.inspection.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    public static String formatDate(Locale locale, Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format, locale);

        // A null date gives an empty string instead of an exception.
        return (date != null) ?  df.format(date) : "";
    }

}
