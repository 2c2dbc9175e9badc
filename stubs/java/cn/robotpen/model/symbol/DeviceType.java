/*
 * Stand-in for the smart-pen device SDK's device types: each pad's writing area in raw pen units
 * (0.01 mm, the pad held upright), chosen here. An unknown type number is taken for the A4 pad.
 */
package cn.robotpen.model.symbol;

public enum DeviceType {
	A5(1, 14800, 21000),
	A4(2, 21000, 29700);

	private final int value;
	private final int width;
	private final int height;

	DeviceType(int value, int width, int height) {
		this.value = value;
		this.width = width;
		this.height = height;
	}

	public static DeviceType toDeviceType(int deviceType) {
		for (DeviceType type : values()) {
			if (type.value == deviceType)
				return type;
		}
		return A4;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
