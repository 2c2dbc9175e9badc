/*
 * Stand-in for the smart-pen device SDK's pen description: the pen the stand-in pen service is
 * connected to, known by its Bluetooth address.
 */
package cn.robotpen.pen.model;

public class RobotDevice {
	private final String address;

	public RobotDevice(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
