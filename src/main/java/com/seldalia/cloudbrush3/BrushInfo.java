/*
 * Groups the SingleBrushInfo entries returned for one font type, keeps them in insertion order and
 * looks them up by position.
 */
package com.seldalia.cloudbrush3;

import java.util.ArrayList;

public class BrushInfo {
	private int fontType = 0;
	
	private ArrayList<SingleBrushInfo> items = new ArrayList<SingleBrushInfo>();
	
	public BrushInfo(int fontType) {
		this.fontType = fontType;
	}
	
	public int getFontType() {
		return fontType;
	}
	
	public int getSize() {
		return items.size();
	}
	
	public void add(SingleBrushInfo sbi) {
		items.add(sbi);
	}
	
	/**
	 * Returns null for an index at or past the end instead of throwing.
	 */
	public SingleBrushInfo get(int i) {
		if (i < getSize()) 
			return items.get(i);
		else
			return null;
	}
}
