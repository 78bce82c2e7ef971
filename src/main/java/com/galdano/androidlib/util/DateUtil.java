package com.galdano.androidlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

	/**
	 * Formats as yyyy-MM-dd HH:mm:ss, the form in which message report times are stored and sorted.
	 */
	public static String dateToString(Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		// fields are zero-padded, so text order matches time order.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
