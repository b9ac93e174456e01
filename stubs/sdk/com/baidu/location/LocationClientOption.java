// Stand-in for the Baidu location SDK (a location device, not available here): location request options.
package com.baidu.location;

public class LocationClientOption {
	String coorType = "gcj02";
	int scanSpan;

	/** The position of the piaoshu.location setting is taken as given, whatever the coordinate type. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Below 1000 ms: one fix per start; else a fix every scanSpan ms. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
