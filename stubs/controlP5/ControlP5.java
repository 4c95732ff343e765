/*
 * Stand-in for the ControlP5 library, which no registry here serves: only what BirdFlocking calls.
 * It draws its sliders over the sketch each frame and lets the mouse set their values.
 */
package controlP5;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class ControlP5 {

	PApplet papplet;
	ControlFont font;
	ArrayList<Slider> sliders = new ArrayList<Slider>();
	Slider active;

	public ControlP5(PApplet papplet) {
		this.papplet = papplet;
		papplet.registerMethod("draw", this);
		papplet.registerMethod("mouseEvent", this);
	}

	public void setControlFont(ControlFont font) {
		this.font = font;
	}

	public Slider addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
		Slider slider = new Slider(papplet, name, min, max, value, x, y, w, h);
		sliders.add(slider);
		return slider;
	}

	public void draw() {
		for (Slider slider : sliders) {
			slider.draw(font);
		}
	}

	public void mouseEvent(MouseEvent event) {
		int action = event.getAction();
		if (action == MouseEvent.PRESS) {
			active = null;
			for (Slider slider : sliders) {
				if (slider.inside(event.getX(), event.getY())) {
					active = slider;
				}
			}
		}
		if (active != null && (action == MouseEvent.PRESS || action == MouseEvent.DRAG)) {
			active.setValueFromMouse(event.getX());
		}
		if (action == MouseEvent.RELEASE) {
			active = null;
		}
	}
}
