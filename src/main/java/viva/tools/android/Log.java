/*
 * Thin wrappers over android.util.Log that pass String.valueOf(msg), so a null message is logged
 * as the text "null" instead of failing.
 */
package viva.tools.android;

/**
 * 日志, 转给 android.util.Log; 消息可以为 null
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}
