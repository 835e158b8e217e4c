/*
 * Formats a double as text using the default locale's number format, with grouping turned off and
 * the number of fraction digits capped.
 */
package evvirel.commons.util;

import java.text.NumberFormat;

/**
 * 数字格式器
 */
public abstract class NumberFormatter {

    /**
     * 格式化小数点
     * 
     * <p>
     * 按默认Locale格式化，不使用分组分隔符，小数位数最多为precision。
     * </p>
     * 
     * @param value
     *            被格式化的值
     * @param precision
     *            精度
     * @return 格式化后的字符串
     */
    public static String formatDecimal(double value, int precision) {

        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        // The minimum number of fraction digits stays at its default, so trailing zeros are
        // dropped. For example, 1234.5678 with precision 2 gives "1234.57", and 2.5 gives "2.5".
        format.setMaximumFractionDigits(precision);
        return format.format(value);
    }
}
