package com.eltenor.jaltatix.android;

public class JaltaTixException extends Exception {
	
	public JaltaTixException() {
		super();
	}

	@Override
	public final String getMessage() {
		// Always returns "JaltaTixException Occurred: [0][null]"; final, so subclasses cannot
		// change it.
		return String.format("JaltaTixException Occurred: [%d][%s]", 0, null);
	}
	
}
