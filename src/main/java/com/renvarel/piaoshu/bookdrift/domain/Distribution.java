/*
 * Serializable delivery target that keeps the picked campus, area and building as numeric ids,
 * alongside display strings for campus, area, building, floor, address and phone.
 */
package com.renvarel.piaoshu.bookdrift.domain;

import java.io.Serializable;

public class Distribution implements Serializable{
	public int toCampusNo;
	public int toAreaNo;
	public int toBuildingNo;
	public boolean isSelected;
	//上面代表提交时获取的，下面表示需要显示的
	public String toCampus;
	public String toArea;
	public String toBuilding;
	public String toFloor;
	public String toAddress;
	public String toTelephone;
	
}
