/*
 * Stand-in for the smart-pen device SDK's pen service interface (AIDL style): what a bound
 * client asks of the pen service. Only the in-process binder exists here (StandInPenService).
 */
package cn.robotpen.pen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.robotpen.pen.callback.RobotPenServiceCallback;
import cn.robotpen.pen.model.RobotDevice;

public interface IRemoteRobotService extends IInterface {
	void registCallback(RobotPenServiceCallback callback) throws RemoteException;

	void unRegistCallback(RobotPenServiceCallback callback) throws RemoteException;

	/** The connected pen, or null. */
	RobotDevice getConnectedDevice() throws RemoteException;

	void connectDevice(String address) throws RemoteException;

	void disconnectDevice() throws RemoteException;

	/** 10 while syncing offline notes, 6 while updating firmware (OTA), else 0. */
	byte getCurrentMode() throws RemoteException;

	void exitSyncMode() throws RemoteException;

	void exitOTA() throws RemoteException;

	abstract class Stub extends Binder implements IRemoteRobotService {
		private static final String DESCRIPTOR = "cn.robotpen.pen.IRemoteRobotService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteRobotService asInterface(IBinder binder) {
			return binder == null ? null : (IRemoteRobotService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
