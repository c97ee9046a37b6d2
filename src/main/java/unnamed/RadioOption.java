/*
 * Draws one radio choice as wrapped text lines, filling each line's text width with the background
 * colour before drawing the text. While highlighted, it uses Navigator's shared highlight colours
 * instead of its own. Selection and the value object are only stored here and are read back
 * through isSelected and getValue.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One text choice in a RadioGroup, carrying a value object and drawn in highlight colours when
 * focused.
 */
public final class RadioOption extends FormItem {

	private Object value;
	private boolean selected = false;
	private int color = 0xffffffff;
	private Integer background = new Integer(0);
	private TextWrapper textLayout = new TextWrapper();
	private boolean highlighted = false;
	private boolean unused = false;

	public RadioOption() {
	}

	public RadioOption(String text, Object value, boolean selected) {
		this.textLayout.setText(text);
		this.value = value;
		this.selected = selected;
	}

	public void paint(Graphics g) {
		Integer bg = null;
		int fg = 0;

		if (this.highlighted) {
			bg = Navigator.highlightBackground;
			fg = Navigator.highlightColor;
		} else {
			bg = this.background;
			fg = this.color;
		}

		Vector v = this.textLayout.getLines();
		int h = this.textLayout.getLineHeight();
		g.setFont(this.textLayout.getFont());

		for (int i = 0; i < v.size(); i++) {
			// Lines stack down from y=1, one line height apart; with a height of 12, the third
			// line (i=2) starts at y=25.
			int y = 1 + ((i * h));
			String str = (String) v.elementAt(i);

			// A null background, which setBackground allows, skips the fill so only the text is
			// drawn.
			if (bg != null) {
				g.setColor(bg.intValue());
				g.fillRect(1, y, this.textLayout.getStringWidth(str), h);
			}
			g.setColor(fg);
			g.drawString(str, 2, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Wraps the text to the value returned by getY and records that value as the width. It then
	 * stores the wrapped text height with setX, raised to getHeight2 when that is larger.
	 */
	public void onEnter() {
		int sw = this.getY();
		this.setWidth(sw);
		this.textLayout.wrap(sw, false);
		int wh = this.textLayout.getHeight();
		this.setX(wh);
		if (this.getHeight2() > this.getX()) {
			this.setX(this.getHeight2());
		}
	}

	public Object getValue() {
		return this.value;
	}

	public void setFont(Font font) {
		this.textLayout.setFont(font);
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setBackground(Integer background) {
		this.background = background;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
