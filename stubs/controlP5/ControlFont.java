/*
 * Stand-in for the ControlP5 library's ControlFont: the font the sliders write their values in.
 */
package controlP5;

import processing.core.PFont;

public class ControlFont {

	PFont pfont;

	public ControlFont(PFont pfont) {
		this.pfont = pfont;
	}
}
