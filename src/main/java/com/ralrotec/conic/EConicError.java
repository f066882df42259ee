/*
 * Error codes for a conic, each tied to an integer. Every constructor adds its constant to a
 * static map keyed by that value, and the map is created on first use.
 */
package com.ralrotec.conic;

import java.util.HashMap;

public enum EConicError {
	EConic_OK(0),
	EConic_NOT_INITIALIZED(1),
	EConic_MATHERROR(2),
	EConic_VERIFY_ERROR(3),
	EConic_MATHERROR_SPPOINT(4);

	 private static HashMap<Integer, EConicError> getByValue() {
		if (byValue == null) {
			synchronized (EConicError.class) {
				if (byValue == null) {
					byValue = new HashMap();
				}
			}
		}
		return byValue;
	}

	/**
	 * Enum constants are built before other static initializers run, which is why byValue has no
	 * initializer and is created lazily here.
	 */
	private EConicError(int value) {
		this.intValue = value;
		EConicError.getByValue().put(value, this);
	}

	private static HashMap<Integer, EConicError> byValue;

	private int intValue;
}
