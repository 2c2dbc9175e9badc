/*
 * Checked exception with a fixed message, thrown by the device scan when no Bluetooth adapter
 * exists.
 */
package com.gensee.robot.exception;

public class NotSupportedBluetoothException extends Exception {

	public NotSupportedBluetoothException() {
		super("Sorry, your device not support bluetooth!");
	}

}
