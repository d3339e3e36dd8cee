/*
 * Static checks and formatters for strings, mobile numbers, amounts and distances.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isPhoneNumber(String mobile) {
        // Matches exactly 11 digits, starting with 1 and then a digit from 3 to 9.
        return Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * 金额格式：整数或最多两位小数
     */
    public static boolean isInvalidNumber(String number) {
        // This returns true when the text is not a valid amount. "12", "12.", "12.5" and ".5"
        // pass; "1.234" and "" fail.
        return !Pattern.matches("^(\\d+(\\.\\d{0,2})?|\\.\\d{1,2})$", number);
    }

    /**
     * 保留两位小数，四舍五入
     */
    public static String formatPrice(double price) {
        // valueOf goes through Double.toString, so 2.675 stays 2.675 and rounds to "2.68".
        return BigDecimal.valueOf(price).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 距离（米）：1000米以内显示米，否则显示千米
     */
    public static String formatDistance(double distance) {
        if (distance < 1000) {
            // Distances under 1000 are truncated, so 999.9 gives "999m". From 1000 up, 1250 gives
            // "1.3km".
            return (int) distance + "m";
        }
        return BigDecimal.valueOf(distance / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "km";
    }
}
