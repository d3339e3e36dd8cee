/*
 * Formats today's date as year and month in the default time zone and locale.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 当前月份，如 2019-05
     */
    public static String getCurrentMonth() {
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }
}
