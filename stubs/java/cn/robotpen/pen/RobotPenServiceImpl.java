/*
 * Stand-in for the smart-pen device SDK's service binding. Binding is asynchronous as with a real
 * service: onServiceConnected comes on the main looper with the binder of the application's
 * StandInPenService, unless the connection was unbound before.
 */
package cn.robotpen.pen;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class RobotPenServiceImpl implements RobotPenService {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<ServiceConnection> connections = new HashSet<>();

	/** The pen service is found from the context given to bindRobotPenService. */
	public RobotPenServiceImpl(Context context) {
	}

	@Override
	public void bindRobotPenService(final Context context, final ServiceConnection connection) {
		connections.add(connection);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connections.contains(connection)) {
					connection.onServiceConnected(new ComponentName(context, StandInPenService.class),
							StandInPenService.get(context).binder);
				}
			}
		});
	}

	@Override
	public void unBindRobotPenService(Context context, ServiceConnection connection) {
		connections.remove(connection);
	}
}
