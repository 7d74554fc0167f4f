/*
 * Receives QueryBrushTask results on the UI thread; the array may be null.
 */
package com.seldalia.cloudbrush3;

public interface QueryResultHolder {
	public void set(BrushInfo bis[]);
}
