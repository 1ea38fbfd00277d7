package com.calnolix.imageframe;

/**
 * Pairs a switcher with a page index and page count, both mutable.
 */
final class SwitcherPosition {
	
	final ImageSwitcher switcher;
	
	public SwitcherPosition(ImageSwitcher switcher, int index, int count) {
		this.switcher = switcher;
		this.index = index;
		this.count = count;
	}
	
	public int index;
	public int count;
	
}
