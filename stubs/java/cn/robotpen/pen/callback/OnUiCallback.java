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

	void onPageNumberAndCategory(int pageNumber, int category);

	void onPageNumberOnly(int number);

	void onOffLineNoteHeadReceived(String head);

	void onOffLineNoteSyncFinished(String s, byte[] bytes);

	void onSyncProgress(String s, int i, int i1);

	void onCheckPressurePen();

	void onCheckPressureing();

	void onCheckPressureFinish(int result);

	void setSyncPassWordWithOldPassWord(String s, String s1);

	void onSetSyncPassWordWithOldPasswordCallback(int result);

	void opneReportedData();

	void closeReportedData();

	void cleanDeviceDataWithType(int type);

	void startSyncNoteWithPassWord(String password);

	void opneReportedDataCallBack(int result);

	void closeReportedDataCallBack(int result);

	void cleanDeviceDataWithTypeCallBack(int result);

	void startSyncNoteWithPassWordCallBack(int result);

	void requetSleepTimeCallBack(int sleepTime);

	void requetMemorySizeCallBack(int memorySize);
}
