package com.calnolix.imageframe;

/**
 * Pairs a switcher with the enter and exit animations of one slide, both mutable.
 */
final class SwitcherPosition {
	
	final ImageSwitcher switcher;
	
	public SwitcherPosition(ImageSwitcher switcher, int inAnimation, int outAnimation) {
		this.switcher = switcher;
		this.inAnimation = inAnimation;
		this.outAnimation = outAnimation;
	}
	
	public int inAnimation;
	public int outAnimation;
	
}
