/*
 * Stand-in for the smart-pen device SDK's service binding: binds the caller's ServiceConnection
 * to the pen service; the binder arrives later in onServiceConnected.
 */
package cn.robotpen.pen;

import android.content.Context;
import android.content.ServiceConnection;

public interface RobotPenService {
	void bindRobotPenService(Context context, ServiceConnection connection);

	void unBindRobotPenService(Context context, ServiceConnection connection);
}
