/*
 * Stand-in for the smart-pen device SDK's scan result: a Bluetooth device found by a scan.
 */
package cn.robotpen.model.entity;

import android.bluetooth.BluetoothDevice;

public class DeviceEntity {
	private final BluetoothDevice device;

	public DeviceEntity(BluetoothDevice device) {
		this.device = device;
	}

	public String getAddress() {
		return device.getAddress();
	}
}
