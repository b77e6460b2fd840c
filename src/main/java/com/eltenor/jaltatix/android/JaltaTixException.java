package com.eltenor.jaltatix.android;

public class JaltaTixException extends Exception {
	
	/** The error code (11xx: the network failed) and the detail that came with it. */
	public final int b;
	public final String c;

	public JaltaTixException() {
		super();
		b = 0;
		c = null;
	}

	public JaltaTixException(int code, String detail) {
		super();
		b = code;
		c = detail;
	}

	@Override
	public final String getMessage() {
		// Always returns "JaltaTixException Occurred: [0][null]"; final, so subclasses cannot
		// change it.
		return String.format("JaltaTixException Occurred: [%d][%s]", 0, null);
	}
	
}
