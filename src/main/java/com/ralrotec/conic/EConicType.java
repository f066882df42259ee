/*
 * Conic classes, each tied to an integer. Each constructor registers its constant in a static map
 * keyed by that value, and the map is created the first time it is needed.
 */
package com.ralrotec.conic;

import java.util.HashMap;

public enum EConicType {
	EConicType_PARABOLA(0),
	EConicType_HYPERBOLA(1),
	EConicType_ELLIPSE(2),
	EConicType_CIRCLE(3),
	EConicType_IMAGINARY_ELLIPSE(4),
	EConicType_DEGENERATE(5);

	 private static HashMap<Integer, EConicType> getByValue() {
		if (byValue == null) {
			synchronized (EConicType.class) {
				if (byValue == null) {
					byValue = new HashMap();
				}
			}
		}
		return byValue;
	}

	/**
	 * Enum constants are constructed before other static initializers, so the map is created
	 * lazily instead of by a field initializer.
	 */
	private EConicType(int value) {
		this.intValue = value;
		EConicType.getByValue().put(value, this);
	}

	private static HashMap<Integer, EConicType> byValue;

	private int intValue;
}
