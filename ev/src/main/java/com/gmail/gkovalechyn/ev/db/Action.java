package com.gmail.gkovalechyn.ev.db;

/**
 * Each value selects the matching case in Controller's run switch. Changing a value changes which
 * branch runs.
 */
public enum Action {
	Insert(0),
	Update(1),
	Delete(2),
	Claim(3)
	;
	
	private int value;
	
	Action(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
}
