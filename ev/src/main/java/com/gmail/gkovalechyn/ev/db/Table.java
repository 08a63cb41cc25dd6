/*
 * Names the three tables by the numbers Controller switches on.
 */
package com.gmail.gkovalechyn.ev.db;

public enum Table {
	LastOnline(0),
	Log(1),
	Codes(2)
	;
	
	private int value;
	
	Table(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
}
