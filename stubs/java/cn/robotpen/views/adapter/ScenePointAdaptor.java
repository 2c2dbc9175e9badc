/*
 * Stand-in for the smart-pen device SDK's scene adaptor: scales raw pen points of a device type
 * onto a scene of the given size and hands them on as stylus MotionEvents (the given tool type, 2 a stylus)
 * with their scene coordinates. Touching (17) gives DOWN then MOVE; hovering (16) ends an open
 * stroke with UP at its last point, then HOVER_MOVE; leaving (0) ends an open stroke with UP.
 * Pressure counts only when set to (raw pressure over MAX_PRESSURE); else it is 1.
 */
package cn.robotpen.views.adapter;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import cn.robotpen.model.DevicePoint;
import cn.robotpen.model.symbol.DeviceType;

public class ScenePointAdaptor {
	public static final float MAX_PRESSURE = 1023f;

	public interface OnOutputCallback {
		void onOutputPoint(MotionEvent event, float x, float y);
	}

	private final OnOutputCallback callback;
	private DeviceType deviceType = DeviceType.A4;
	private boolean isHorizontal;
	private boolean isPressure;
	private float sceneWidth;
	private float sceneHeight;
	private boolean isDown;
	private long downTime;
	private float lastX;
	private float lastY;

	public ScenePointAdaptor(OnOutputCallback callback) {
		this.callback = callback;
	}

	public void setIsHorizontal(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public void setIsPressure(boolean isPressure) {
		this.isPressure = isPressure;
	}

	public void setSceneSize(float width, float height) {
		sceneWidth = width;
		sceneHeight = height;
	}

	public void in(int x, int y, int pressure, int toolType, byte keyCode) {
		if (sceneWidth <= 0 || sceneHeight <= 0)
			return;
		DevicePoint point = new DevicePoint(deviceType, x, y);
		point.setIsHorizontal(isHorizontal);
		float sceneX = point.getWindowX(sceneWidth);
		float sceneY = point.getWindowY(sceneHeight);
		float force = isPressure ? Math.min(1f, pressure / MAX_PRESSURE) : 1f;
		if (keyCode == 17) {
			int action = MotionEvent.ACTION_MOVE;
			if (!isDown) {
				isDown = true;
				downTime = SystemClock.uptimeMillis();
				action = MotionEvent.ACTION_DOWN;
			}
			lastX = sceneX;
			lastY = sceneY;
			output(action, sceneX, sceneY, force, toolType);
			return;
		}
		if (isDown) {
			isDown = false;
			output(MotionEvent.ACTION_UP, lastX, lastY, force, toolType);
		}
		if (keyCode == 16)
			output(MotionEvent.ACTION_HOVER_MOVE, sceneX, sceneY, force, toolType);
	}

	private void output(int action, float x, float y, float force, int toolType) {
		long eventTime = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.toolType = toolType;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = x;
		coords.y = y;
		coords.pressure = force;
		coords.size = 1f;
		MotionEvent event = MotionEvent.obtain(action == MotionEvent.ACTION_HOVER_MOVE ? eventTime : downTime, eventTime,
				action, 1, new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
				0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_STYLUS, 0);
		callback.onOutputPoint(event, x, y);
		event.recycle();
	}
}
