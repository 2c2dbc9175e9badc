/*
 * Stand-in for the smart-pen device SDK's scanner: a Bluetooth LE scan on the default adapter
 * that reports every device in range to the RobotScanCallback (under Robolectric, the devices
 * the shadow adapter's scan callback is given). isFindSync is always false here.
 */
package cn.robotpen.pen.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class RobotScannerCompat {
	/** onFailed code: there is no adapter or it refused to scan (e.g. Bluetooth is off). */
	public static final int SCAN_FAILED_TO_START = 1;

	private final RobotScanCallback callback;
	private final BluetoothAdapter.LeScanCallback leScanCallback;

	public RobotScannerCompat(RobotScanCallback callback) {
		this.callback = callback;
		leScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				callback.onResult(device, rssi, false);
			}
		};
	}

	public void startScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.startLeScan(leScanCallback))
			callback.onFailed(SCAN_FAILED_TO_START);
	}

	public void stopScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null)
			adapter.stopLeScan(leScanCallback);
	}
}
