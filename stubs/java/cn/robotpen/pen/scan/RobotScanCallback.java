/*
 * Stand-in for the smart-pen device SDK's scan callback: RobotScannerCompat reports each device
 * it sees (the same device may come again) and a scan that could not start.
 */
package cn.robotpen.pen.scan;

import android.bluetooth.BluetoothDevice;

public abstract class RobotScanCallback {
	public abstract void onResult(BluetoothDevice device, int rssi, boolean isFindSync);

	public abstract void onFailed(int errorCode);
}
