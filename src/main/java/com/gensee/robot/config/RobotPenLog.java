/*
 * Prefixes every tag with "RobotPen_" and forwards it to GenseeLog; i and d both log at debug
 * level, and e logs at error level.
 */
package com.gensee.robot.config;

import com.gensee.utils.GenseeLog;

public class RobotPenLog {
	public static final String TAG = "RobotPen";

	public static void i(String tag, String msg) {
		GenseeLog.d(TAG + "_" + tag, msg);
	}

	public static void e(String tag, String msg) {
		GenseeLog.e(TAG + "_" + tag, msg);
	}

	public static void d(String tag, String msg) {
		GenseeLog.d(TAG + "_" + tag, msg);
	}
}
