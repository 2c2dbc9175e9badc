/*
 * Stand-in for the smart-pen device SDK's pen point: a raw position on a pad of the given type,
 * mapped onto a window. Held horizontally, the points are turned a quarter turn anticlockwise: the
 * width and height swap, the raw y runs along the window's x and the raw x runs up the window.
 */
package cn.robotpen.model;

import cn.robotpen.model.symbol.DeviceType;

public class DevicePoint {
	private final DeviceType type;
	private final int x;
	private final int y;
	private boolean isHorizontal;

	public DevicePoint(DeviceType type, int x, int y) {
		this.type = type;
		this.x = x;
		this.y = y;
	}

	public static DevicePoint obtain(int deviceType, int x, int y, int presure, byte keyCode) {
		return new DevicePoint(DeviceType.toDeviceType(deviceType), x, y);
	}

	public void setIsHorizontal(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
	}

	/** The pad's raw width as it is held. */
	public int getWidth() {
		return isHorizontal ? type.getHeight() : type.getWidth();
	}

	/** The pad's raw height as it is held. */
	public int getHeight() {
		return isHorizontal ? type.getWidth() : type.getHeight();
	}

	public float getWindowX(float windowWidth) {
		return (isHorizontal ? y : x) * windowWidth / getWidth();
	}

	public float getWindowY(float windowHeight) {
		return (isHorizontal ? type.getWidth() - x : y) * windowHeight / getHeight();
	}
}
