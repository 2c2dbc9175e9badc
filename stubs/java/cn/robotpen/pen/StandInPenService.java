/*
 * Stand-in for the smart-pen device SDK's remote pen service and the Bluetooth pen behind it (a
 * device: not rebuilt). One per application, as a service is one per process. Its binder connects
 * a pen by address, tells the connected pen and the mode, leaves sync/OTA mode and reports state
 * changes (6 connected, 0 disconnected, with the address) to the registered callbacks. A run plays
 * the pen with sendPoint and setMode, and makes the service process die with kill.
 */
package cn.robotpen.pen;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.IBinder;

import cn.robotpen.pen.callback.RobotPenServiceCallback;
import cn.robotpen.pen.model.RobotDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInPenService {
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTED = 6;
	public static final byte MODE_NORMAL = 0;
	public static final byte MODE_OTA = 6;
	public static final byte MODE_SYNC = 10;

	private static StandInPenService instance;

	private final Context application;
	private final List<RobotPenServiceCallback> callbacks = new CopyOnWriteArrayList<>();
	private final List<IBinder.DeathRecipient> deathRecipients = new CopyOnWriteArrayList<>();
	private volatile RobotDevice device;
	private volatile byte mode = MODE_NORMAL;

	final IRemoteRobotService.Stub binder = new IRemoteRobotService.Stub() {
		@Override
		public void registCallback(RobotPenServiceCallback callback) {
			callbacks.add(callback);
		}

		@Override
		public void unRegistCallback(RobotPenServiceCallback callback) {
			callbacks.remove(callback);
		}

		@Override
		public RobotDevice getConnectedDevice() {
			return device;
		}

		@Override
		public void connectDevice(String address) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
				reportState(STATE_DISCONNECTED, address);
				return;
			}
			disconnectDevice();
			device = new RobotDevice(address);
			reportState(STATE_CONNECTED, address);
		}

		@Override
		public void disconnectDevice() {
			RobotDevice connected = device;
			if (connected != null) {
				device = null;
				reportState(STATE_DISCONNECTED, connected.getAddress());
			}
		}

		@Override
		public byte getCurrentMode() {
			return mode;
		}

		@Override
		public void exitSyncMode() {
			if (mode == MODE_SYNC)
				mode = MODE_NORMAL;
		}

		@Override
		public void exitOTA() {
			if (mode == MODE_OTA)
				mode = MODE_NORMAL;
		}

		@Override
		public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
			deathRecipients.add(recipient);
		}

		@Override
		public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
			return deathRecipients.remove(recipient);
		}
	};

	private StandInPenService(Context application) {
		this.application = application;
	}

	/** The application's pen service, started on first use and after a kill. */
	public static synchronized StandInPenService get(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.application != application)
			instance = new StandInPenService(application);
		return instance;
	}

	/** The connected pen reports a position, as it does while it touches (17), hovers (16) or leaves (0). */
	public void sendPoint(int deviceType, int x, int y, int pressure, byte keyCode) {
		if (device == null)
			return;
		for (RobotPenServiceCallback callback : callbacks)
			callback.onPenPositionChanged(deviceType, x, y, pressure, keyCode);
	}

	/** The pen enters a mode, e.g. MODE_SYNC while it hands over offline notes. */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	/** The service process dies: the pen is dropped and the death recipients are told. */
	public void kill() {
		synchronized (StandInPenService.class) {
			if (instance == this)
				instance = null;
		}
		device = null;
		callbacks.clear();
		List<IBinder.DeathRecipient> recipients = new ArrayList<>(deathRecipients);
		deathRecipients.clear();
		for (IBinder.DeathRecipient recipient : recipients)
			recipient.binderDied();
	}

	private void reportState(int state, String address) {
		for (RobotPenServiceCallback callback : callbacks)
			callback.onStateChanged(state, address);
	}
}
