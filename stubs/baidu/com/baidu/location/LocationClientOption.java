package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options: kept, not acted on (the device's own fix is used).
 */
public class LocationClientOption {
	String coorType;
	String addrType;
	int scanSpan;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
