/*
 * Checked exception with a fixed message, thrown by the device scan when BLUETOOTH or
 * BLUETOOTH_ADMIN is not granted.
 */
package com.gensee.robot.exception;

public class RequireBluetoothPermissionException extends Exception {

	private static final String BLUETOOTH_PERMISSION_MSG = "Require bluetooth permisson!";

	public RequireBluetoothPermissionException() {
		super(BLUETOOTH_PERMISSION_MSG);
	}
}
