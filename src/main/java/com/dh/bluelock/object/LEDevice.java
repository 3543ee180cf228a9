package com.dh.bluelock.object;

/**
 * A lock: its Bluetooth address and name, and the id and password it answers to.
 */
public class LEDevice {
	private String id;
	private String deviceName;
	private String deviceAddr;
	private String deviceAlias;
	private String devicePsw;
	private int visibility;
	private String deviceType;
	private String deviceId;
	private int bondState;

	public LEDevice() {
	}

	/**
	 * A scanned lock advertises its device id as its Bluetooth name, so the name is taken as the id
	 * too.
	 */
	public LEDevice(String deviceAddr, String deviceName) {
		this.deviceAddr = deviceAddr;
		this.deviceName = deviceName;
		this.deviceId = deviceName;
	}

	public String getId() {
		return id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public void setDeviceAddr(String deviceAddr) {
		this.deviceAddr = deviceAddr;
	}

	public String getDeviceAlias() {
		return deviceAlias;
	}

	public String getDevicePsw() {
		return devicePsw;
	}

	public void setDevicePsw(String devicePsw) {
		this.devicePsw = devicePsw;
	}

	public int getVisibility() {
		return visibility;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getBondState() {
		return bondState;
	}
}
