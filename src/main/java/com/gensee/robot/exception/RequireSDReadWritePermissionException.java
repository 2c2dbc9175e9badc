/*
 * Checked exception with a fixed message, thrown by bindRobotPenService when external storage read
 * or write permission is not granted.
 */
package com.gensee.robot.exception;

public class RequireSDReadWritePermissionException extends Exception {

	private static final String SD_READWRITE_PERMISSION_MSG = "Require SD read/write permisson!";

	public RequireSDReadWritePermissionException() {
		super(SD_READWRITE_PERMISSION_MSG);
	}

}
