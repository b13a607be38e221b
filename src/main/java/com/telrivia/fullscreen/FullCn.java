/*
 * Base canvas that switches to full-screen mode, reports a fixed 176 by 205 size, and remaps key
 * codes before passing them to the overridable KEYPRESSED, KEYRELEASED and KEYREPEATED hooks,
 * whose defaults do nothing.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas{
	// Maps Motorola key codes (either sign) to the Nokia soft key and direction codes
	private int translateMotoKeyToNokiaFull(int key) {
		switch (key) {
			case -22:
			case 22:
				return -7;
			case -21:
			case 21:
				return -6;
			case -20:
			case 20:
				return -5;
			case -6:
			case 6:
				return -2;
			case -5:
			case 5:
				return -4;
			case -2:
			case 2:
				return -3;
			case -1:
			case 1:
				return -1;
		}

		// Unlisted codes pass through unchanged, so 7 stays 7.
		return key;
	}

	public void KEYPRESSED(int key){}

	/**
	 * Subclasses override KEYPRESSED; overriding this method instead skips the remap.
	 */
	public void keyPressed(int key) {
		this.KEYPRESSED(translateMotoKeyToNokiaFull(key));
	}
	
	public void KEYRELEASED(int key){}

	public void keyReleased(int key) {
		this.KEYRELEASED(translateMotoKeyToNokiaFull(key));
	}

	public void KEYREPEATED(int key){}

	public void keyRepeated(int key) {
		this.KEYREPEATED(translateMotoKeyToNokiaFull(key));
	}

	/**
	 * Key 20 remaps to -5, which gives FIRE here.
	 */
	public int getGameAction(int key){
		switch(key) {
		case -1:
		case Canvas.KEY_NUM2:
			return Canvas.UP;
		case -3:
		case Canvas.KEY_NUM4:
			return Canvas.LEFT;
		case -2:
		case Canvas.KEY_NUM8:
			return Canvas.DOWN;
		case -4:
		case Canvas.KEY_NUM6:
			return Canvas.RIGHT;
		case -5:
		case Canvas.KEY_NUM5:
			return Canvas.FIRE;
		}
		// Any other code, such as -6 or -7, gives 0.
		return 0;
	}
	
	/**
	 * Fixed, whatever the real display size.
	 */
	public int getWidth(){
		return 176;
	}
	public int getHeight(){
		return 205;
	}
	
	protected FullCn(){
		this.setFullScreenMode(true);
	}
}
