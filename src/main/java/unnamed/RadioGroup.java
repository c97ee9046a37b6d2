package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single-choice group of RadioOptions, each drawn after its checked or unchecked image; up and
 * down move between the options, fire selects the focused one and fires the group's command.
 */
public final class RadioGroup extends FormItem {
	private Vector options = new Vector();
	private Image checkedImage = null;
	private Image uncheckedImage = null;
	// index of the option the user is on
	private int current = -1;

	public void setCheckedImage(Image image) {
		checkedImage = image;
	}

	public void setUncheckedImage(Image image) {
		uncheckedImage = image;
	}

	public void addOption(RadioOption option) {
		options.addElement(option);
	}

	public Vector getOptions() {
		return options;
	}

	public Vector getSelected() {
		Vector selected = new Vector();
		for (int i = 0; i < options.size(); i++) {
			if (((RadioOption) options.elementAt(i)).isSelected()) {
				selected.addElement(options.elementAt(i));
			}
		}
		return selected;
	}

	private int imageWidth() {
		int w = 0;
		if (checkedImage != null) {
			w = checkedImage.getWidth();
		}
		if (uncheckedImage != null && uncheckedImage.getWidth() > w) {
			w = uncheckedImage.getWidth();
		}
		// The widest image plus a 3-pixel gap; 3 when neither image is set.
		return w + 3;
	}

	/**
	 * Lays out every option at the width left of the image column; each option is at least as
	 * tall as the image, and the group's height (getX) is their sum.
	 */
	public void onEnter() {
		// Y holds the width given by the form; X gets the height at the end.
		int width = getY();
		setWidth(width);
		int minHeight = 0;
		if (checkedImage != null) {
			minHeight = checkedImage.getHeight() + 2;
		}
		if (uncheckedImage != null && uncheckedImage.getHeight() + 2 > minHeight) {
			minHeight = uncheckedImage.getHeight() + 2;
		}
		int height = 0;
		for (int i = 0; i < options.size(); i++) {
			RadioOption option = (RadioOption) options.elementAt(i);
			option.setHeight(minHeight);
			// E.g. a 200-pixel group with 16-pixel images leaves 181 for each option.
			option.setY(width - imageWidth());
			option.onEnter();
			height += option.getX();
		}
		setX(height);
	}

	public void paint(Graphics g) {
		int imageWidth = imageWidth();
		int y = 0;
		for (int i = 0; i < options.size(); i++) {
			RadioOption option = (RadioOption) options.elementAt(i);
			int h = option.getX();
			Image image = option.isSelected() ? checkedImage : uncheckedImage;
			if (image != null) {
				g.drawImage(image, 1, y + (h - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			}
			// Set on every paint so only the focused group's current option is highlighted.
			option.setHighlighted(isFocused() && i == current);
			g.translate(imageWidth, y);
			option.paint(g);
			g.translate(-imageWidth, -y);
			y += h;
		}
	}

	public boolean isInteractive() {
		return true;
	}

	public boolean hasCommand() {
		// An empty group has no command.
		return options.size() > 0;
	}

	/**
	 * Coming in from the form, down lands on the first option and up on the last; past either end
	 * the group gives up focus and returns false so the form moves on.
	 */
	public boolean handleKey(int key) {
		int count = options.size();
		if (key == Canvas.UP || key == Canvas.DOWN) {
			if (!isFocused()) {
				// An empty group takes no focus and returns false, so the form passes over it.
				setFocused(count > 0);
				current = key == Canvas.DOWN ? 0 : count - 1;
				return count > 0;
			}
			int next = key == Canvas.DOWN ? current + 1 : current - 1;
			if (next < 0 || next >= count) {
				setFocused(false);
				return false;
			}
			current = next;
			return true;
		}
		// Fire does nothing until an option is current, e.g. while current is still -1.
		if (key == Canvas.FIRE && current >= 0 && current < count) {
			select(current);
			return true;
		}
		return false;
	}

	/** y is taken from the item's top. */
	public boolean handlePointer(int x, int y) {
		// Only y is used; a tap below the last option returns false.
		int bottom = 0;
		for (int i = 0; i < options.size(); i++) {
			bottom += ((RadioOption) options.elementAt(i)).getX();
			if (y < bottom) {
				setFocused(true);
				current = i;
				select(i);
				return true;
			}
		}
		return false;
	}

	private void select(int index) {
		// Only one option is selected at a time, and the command fires even when the same option
		// is picked again.
		for (int i = 0; i < options.size(); i++) {
			((RadioOption) options.elementAt(i)).setSelected(i == index);
		}
		fireCommand();
	}
}
