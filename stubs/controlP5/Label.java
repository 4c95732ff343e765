/*
 * Stand-in for the ControlP5 library's Label: a slider's caption.
 */
package controlP5;

public class Label {

	String text;
	boolean upperCase = true;

	Label(String text) {
		this.text = text;
	}

	public void toUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	String shown() {
		return upperCase ? text.toUpperCase() : text;
	}
}
