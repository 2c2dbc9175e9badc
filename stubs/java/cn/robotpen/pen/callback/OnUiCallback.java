/*
 * Stand-in for the smart-pen device SDK's UI callback (the SDK is not served by any registry):
 * the events a pen service reports, delivered by RobotPenServiceCallback on its handler's thread.
 * The stand-in pen service reports onStateChanged and onPenPositionChanged; the others are
 * declared because the caller implements them.
 */
package cn.robotpen.pen.callback;

public interface OnUiCallback {
	void onServiceConnectError(String msg);

	void onUpdateFirmwareProgress(int progress, int total, String type);

	void onUpdateFirmwareFinished();

	/** A pen's state changed; description is the pen's address. */
	void onStateChanged(int state, String description);

	void onSupportPenPressureCheck(boolean isSupport);

	void onUpdateModuleFinished();

	void onCheckModuleUpdate();

	void onCheckModuleUpdateFinish(byte[] serialNumber);

	/** A raw pen position in the device's coordinates; keyCode 17 touching, 16 hovering, 0 left. */
	void onPenPositionChanged(int deviceType, int x, int y, int presure, byte keyCode);

	void onPenServiceError(String msg);

	void onRobotKeyEvent(int code);

	void onPageInfo(int pageId, int category);

	void onPageNumberAndCategory(int i, int i1);

	void onPageNumberOnly(int number);

	void onOffLineNoteHeadReceived(String s);

	void onOffLineNoteSyncFinished(String s, byte[] bytes);

	void onSyncProgress(String s, int i, int i1);

	void onCheckPressurePen();

	void onCheckPressureing();

	void onCheckPressureFinish(int i);

	void setSyncPassWordWithOldPassWord(String s, String s1);

	void onSetSyncPassWordWithOldPasswordCallback(int i);

	void opneReportedData();

	void closeReportedData();

	void cleanDeviceDataWithType(int i);

	void startSyncNoteWithPassWord(String s);

	void opneReportedDataCallBack(int i);

	void closeReportedDataCallBack(int i);

	void cleanDeviceDataWithTypeCallBack(int i);

	void startSyncNoteWithPassWordCallBack(int i);

	void requetSleepTimeCallBack(int i);

	void requetMemorySizeCallBack(int i);
}
