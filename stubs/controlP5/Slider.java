/*
 * Stand-in for the ControlP5 library's Slider. Each change of value goes to the sketch's public
 * method of the slider's name taking a float, or else to its public float field of that name.
 */
package controlP5;

import processing.core.PApplet;

public class Slider {

	PApplet papplet;
	String name;
	float min, max, value;
	int x, y, w, h;
	Label caption;

	Slider(PApplet papplet, String name, float min, float max, float value, int x, int y, int w, int h) {
		this.papplet = papplet;
		this.name = name;
		this.min = min;
		this.max = max;
		this.value = value;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		caption = new Label(name);
	}

	/**
	 * Returns nothing, whereas ControlP5's setValue returns the slider so that calls can be
	 * chained.
	 */
	public void setValue(float value) {
		this.value = value;
		try {
			try {
				papplet.getClass().getMethod(name, float.class).invoke(papplet, value);
			} catch (NoSuchMethodException e) {
				papplet.getClass().getField(name).setFloat(papplet, value);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns nothing here too, unlike ControlP5's setCaptionLabel, which returns the controller
	 * for chaining.
	 */
	public void setCaptionLabel(String text) {
		caption.text = text;
	}

	public Label captionLabel() {
		return caption;
	}

	boolean inside(int mx, int my) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	void setValueFromMouse(int mx) {
		setValue(PApplet.constrain(min + (max - min) * (mx - x) / w, min, max));
	}

	void draw(ControlFont font) {
		papplet.pushStyle();
		papplet.noStroke();
		papplet.fill(0, 45, 90);
		papplet.rect(x, y, w, h);
		papplet.fill(0, 116, 217);
		papplet.rect(x, y, w * (value - min) / (max - min), h);
		papplet.fill(255);
		if (font != null) {
			papplet.textFont(font.pfont);
		}
		papplet.textAlign(PApplet.LEFT, PApplet.CENTER);
		papplet.text(PApplet.nf(value, 1, 2), x + 4, y + h / 2);
		papplet.fill(0);
		papplet.text(caption.shown(), x + w + 4, y + h / 2);
		papplet.popStyle();
	}
}
