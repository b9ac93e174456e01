/*
 * Deprecated serializable holder for a delivery campus, phone number, note and selection flag.
 */
package com.renvarel.piaoshu.bookdrift.domain;

import java.io.Serializable;

@Deprecated
public class BookAddr implements Serializable{
	public String toCampus;
	public String toTelephone;
	public String toAddrNote;
	public boolean isSelected;
}
