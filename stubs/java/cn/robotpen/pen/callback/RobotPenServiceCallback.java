/*
 * Stand-in for the smart-pen device SDK's service callback: what the pen service calls when a
 * pen's state changes or the pen moves. It hands each event to the OnUiCallback on its handler
 * (the main looper unless one is given). It is also the death recipient of the service's binder;
 * what to do on death is left to the subclass.
 */
package cn.robotpen.pen.callback;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public abstract class RobotPenServiceCallback implements IBinder.DeathRecipient {
	private final OnUiCallback uiCallback;
	private final Handler handler;

	public RobotPenServiceCallback(OnUiCallback uiCallback) {
		this(uiCallback, new Handler(Looper.getMainLooper()));
	}

	public RobotPenServiceCallback(OnUiCallback uiCallback, Handler handler) {
		this.uiCallback = uiCallback;
		this.handler = handler;
	}

	public void onStateChanged(final int state, final String address) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				uiCallback.onStateChanged(state, address);
			}
		});
	}

	public void onPenPositionChanged(final int deviceType, final int x, final int y, final int presure, final byte keyCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				uiCallback.onPenPositionChanged(deviceType, x, y, presure, keyCode);
			}
		});
	}
}
