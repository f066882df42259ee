/*
 * Marks a special conic point as a center or a vertex. Each constant is registered by its integer
 * in a lazily created static map.
 */
package com.ralrotec.conic;

import java.util.HashMap;

public enum SPECIAL_POINT_TYPE {
	CONIC_CENTER(0),
	CONIC_VERTEX(1);

	 private static HashMap<Integer, SPECIAL_POINT_TYPE> getByValue() {
		if (byValue == null) {
			synchronized (SPECIAL_POINT_TYPE.class) {
				if (byValue == null) {
					byValue = new HashMap();
				}
			}
		}
		return byValue;
	}

	/**
	 * Runs before other static initializers, which is why the map is created here on first use.
	 */
	private SPECIAL_POINT_TYPE(int value) {
		this.intValue = value;
		SPECIAL_POINT_TYPE.getByValue().put(value, this);
	}

	private static HashMap<Integer, SPECIAL_POINT_TYPE> byValue;

	private int intValue;
}
