package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options: not acted on (the device's own fix is used).
 */
public class LocationClientOption {

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
