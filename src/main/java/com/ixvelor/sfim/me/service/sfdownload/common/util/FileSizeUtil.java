/*
 * Turns a byte count into short text with at most two decimals and a G, M or K suffix, using 1024
 * as the step between units.
 */
package com.ixvelor.sfim.me.service.sfdownload.common.util;

import java.text.DecimalFormat;

public class FileSizeUtil {
	
	/**
	 * <pre>
	 * 文件大小格式化显示
	 * </pre>
	 * @param length
	 * @return 大小数字+单位
	 */
	public static String formatSize(long length) {
        DecimalFormat format = new DecimalFormat("#.##");
        String result;
        // Integer division picks the largest unit the count reaches. For example, 1536 gives 1.5K
        // and 3670016 gives 3.5M. Anything below one M falls to the K branch.
        if (length / (1024 * 1024 * 1024) > 0) {
            double temp = (double)length / (1024 * 1024 * 1024);
            result = format.format(temp) + "G";
        } else if (length / (1024 * 1024) > 0) {
            double temp = (double)length / (1024 * 1024);
            result = format.format(temp) + "M";
        } else {
            double temp = (double)length / (1024);
            result = format.format(temp) + "K";
        }
        return result;
    }
}
