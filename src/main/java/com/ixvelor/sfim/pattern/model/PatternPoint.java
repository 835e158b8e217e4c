package com.ixvelor.sfim.pattern.model;

/**
 * Detail information for a pattern point
 */
public class PatternPoint {

	public float x;
	public float y;
	// 0: normal, 1: selected, 2: error
	public int state = 0;
	/**
	 * The position 0 to 8 in row-major order. A pattern string is these digits in the order they
	 * were picked.
	 */
	public int index = 0;

	public PatternPoint() {
	}

	public PatternPoint(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

}
