/*
 * Scrollable form screen that stacks FormItems vertically between a title bar, an optional
 * scrolling header and a bottom command bar showing left and right soft-key labels. Items are
 * appended with addItem, then onEnter lays each out at the form width minus a 5-pixel scroll-bar
 * gutter and sums their heights into contentHeight. Keys and taps go first to an open popup or
 * tooltip, then to the focused item, and otherwise move focus, start a three-tick scroll that tick
 * advances, or fire commands to the CommandHandler. paint draws only the items overlapping the
 * viewport at scrollOffset, each clipped to the space between the bars.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseForm extends FormItem {
	private ScrollingText header;
	/**
	 * Children in display order; the index of an item here is the id addItem gives it.
	 */
	protected Vector items;
	private Command okCommand;
	private Command leftCommand;
	private Command rightCommand;
	private ScrollForm leftButton;
	private ScrollForm rightButton;
	private CommandHandler commandListener;
	private String displayedTitle;
	private String title;
	protected Navigator screen;
	/**
	 * Sum of item heights, rebuilt by onEnter and adjusted by refreshItem and removeItem;
	 * scrolling is allowed only while it exceeds viewportHeight.
	 */
	protected int contentHeight;
	/**
	 * Pixels of content scrolled above the viewport; tick keeps it between 0 and contentHeight -
	 * viewportHeight.
	 */
	protected int scrollOffset;
	/**
	 * Index of the focused item, or -1 when nothing has focus.
	 */
	protected int selectedIndex;
	protected int viewportHeight;
	/**
	 * Screen y of the 16-pixel scroll thumb drawn in the right gutter.
	 */
	protected int scrollBarY;
	protected boolean scrollingUp;
	protected boolean scrollingDown;
	/**
	 * Ticks left in the scroll animation started by a LEFT or RIGHT key.
	 */
	private int scrollSteps;
	private boolean popupImageShown;
	private TextItem popupImage;
	private boolean tooltipShown;
	private TextItem tooltip;
	private boolean hasSelectable;
	private boolean active;
	private TextItem hint;
	private String label;
	private int shade;
	private int opacity;

	/**
	 * The size comes from the shared Navigator: the width is stored through setY and the height
	 * through setX, so in this class getY() is the width and getX() the height.
	 */
	public BaseForm() {
		this.items = new Vector();
		this.okCommand = null;
		this.displayedTitle = "";
		this.title = "";
		this.screen = null;
		this.contentHeight = 0;
		this.scrollOffset = 0;
		this.selectedIndex = -1;
		this.viewportHeight = 0;
		this.scrollingUp = false;
		this.scrollingDown = false;
		this.scrollSteps = 0;
		this.popupImageShown = false;
		this.popupImage = null;
		this.tooltipShown = false;
		this.tooltip = null;
		this.hasSelectable = false;
		this.active = false;
		this.hint = null;
		this.label = "";
		this.shade = 83;
		this.opacity = 255;
		this.screen = Navigator.getInstance(null);
		this.setY(this.screen.getWidth());
		this.setX(this.screen.getHeight());
	}

	/**
	 * Draws in layers: background, header, visible items, scroll thumb, command labels, title,
	 * then popup or tooltip last so they cover everything; anchor 20 is Graphics.TOP |
	 * Graphics.LEFT.
	 */
	public void paint(final Graphics g) {
		Image img;
		if ((img = this.screen.getBackgroundImage()) != null) {
			g.drawImage(img, 0, 0, 20);
		}
		int headerHeight = 0;
		if (this.header != null) {
			headerHeight = Navigator.headerFont.getHeight();
		}
		final int topBar = Navigator.getTitleBarHeight();
		final int bottomBar = Navigator.getCommandBarHeight();
		// Recomputed on each paint, so key and pointer handlers between paints use the last
		// painted value.
		this.viewportHeight = this.getX() - bottomBar - topBar - headerHeight;
		int offsetX = 0;
		int y = topBar;
		final int width = this.getY();
		final int height = this.getX();
		if (this.header != null) {
			final int headerItemHeight = this.header.getX();
			// Translation is reset to the origin before each part and then moved to its top-left,
			// so every part paints in its own local coordinates.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.translate(offsetX, y);
			g.setClip(0, 0, width - 5, headerItemHeight);
			this.header.paint(g);
			y += headerItemHeight;
		}
		int itemHeight = 0;
		// y runs in content coordinates starting below the title bar; the loop stops once y passes
		// scrollOffset + height, so items further down are never visited.
		for (int i = 0; i < this.items.size() && y < this.scrollOffset + height; y += itemHeight, ++i) {
			final FormItem formItem = (FormItem) this.items.elementAt(i);
			itemHeight = formItem.getX();
			if (y + itemHeight > this.scrollOffset) {
				final int itemTop = y - this.scrollOffset;
				int clipTop = 0;
				// Hide the part under the title bar and header: with topBar 20, no header and
				// itemTop 12, clipTop is 8 and the first 8 rows of the item are cut.
				if (itemTop < topBar + headerHeight) {
					clipTop = topBar + headerHeight - itemTop;
				}
				int clipHeight = itemHeight - clipTop;
				// Likewise trim whatever would overlap the command bar.
				if (itemTop + itemHeight > height - bottomBar) {
					clipHeight -= itemTop + itemHeight - (height - bottomBar);
				}
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(0, itemTop);
				g.setClip(0, clipTop, width - 5, clipHeight);
				formItem.paint(g);
			}
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, width, height);
		if (this.contentHeight > this.viewportHeight) {
			if (this.scrollingDown || this.scrollingUp) {
				// Thumb follows the viewport centre proportionally: scrollOffset 100, viewport
				// 200, content 400 gives 200 * 200 / 400 = 100 plus topBar; while no scroll runs
				// it keeps the value set by updateScroll or tick.
				this.scrollBarY = (this.scrollOffset + this.viewportHeight / 2) * this.viewportHeight / this.contentHeight + topBar;
			}
			if (this.scrollBarY < topBar) {
				this.scrollBarY = topBar;
			}
			// Keep the 16-pixel thumb inside the area between the bars.
			if (this.scrollBarY > this.getX() - bottomBar - 16) {
				this.scrollBarY = height - bottomBar - 16;
			}
			g.setColor(Navigator.scrollBarColor);
			g.fillRect(width - 5 + 3, this.scrollBarY, 2, 16);
		}
		final Font font = this.screen.getCommandFont();
		g.setFont(font);
		g.setColor(Navigator.textColor);
		// Centres the command font vertically inside the command bar.
		final int labelY = height - ((bottomBar - 2) / 2 + font.getHeight() / 2);
		if (this.screen.isSingleCommandMode() && this.okCommand != null) {
			g.drawString(this.screen.getLeftCommandPrefix() + this.okCommand.getLabel(), 2, labelY, 20);
		} else {
			if (this.leftCommand != null) {
				g.drawString(this.screen.getLeftCommandPrefix() + this.leftCommand.getLabel(), 2, labelY, 20);
			}
			if (this.rightCommand != null) {
				final String rightLabel = this.screen.getRightCommandPrefix() + this.rightCommand.getLabel();
				g.drawString(rightLabel, width - font.stringWidth(rightLabel) - 3, labelY, 20);
			}
		}
		if (this.displayedTitle != null) {
			final int titleY = (topBar - 2) / 2 - font.getHeight() / 2;
			int titleX = 4;
			// Alignment 2 right-aligns the title with a 4-pixel margin.
			if (Navigator.getTitleAlignment() == 2) {
				titleX = width - font.stringWidth(this.displayedTitle) - 4;
			}
			g.drawString(this.displayedTitle, titleX, titleY, 20);
		}
		if (this.popupImageShown) {
			// The popup is inset 5 pixels and centred vertically in the viewport.
			g.translate(5, topBar + this.viewportHeight / 2 - this.popupImage.getX() / 2);
			g.setClip(0, 0, this.popupImage.getY(), this.popupImage.getX());
			this.popupImage.paint(g);
		}
		if (this.tooltipShown && !this.popupImageShown) {
			g.translate(0, topBar + 2);
			g.setClip(0, 0, this.tooltip.getY(), this.tooltip.getX());
			this.tooltip.paint(g);
		}
	}

	/**
	 * The header is sized to the item width and one header-font line high and laid out before it
	 * is stored; paint and handlePointer both add its height above the items.
	 */
	public final void setHeader(final ScrollingText header) {
		header.setY(this.getY() - 5);
		header.setX(Navigator.headerFont.getHeight());
		header.onEnter();
		this.header = header;
	}

	/**
	 * contentHeight is not touched here; the next onEnter sums the heights of all items.
	 */
	public synchronized int addItem(final FormItem formItem) {
		if (formItem.isInteractive()) {
			this.hasSelectable = true;
		}
		this.items.addElement(formItem);
		final int index = this.items.size() - 1;
		formItem.setId(index);
		formItem.setContainer(this);
		return index;
	}

	/**
	 * Focus is cleared because later items shift down one index and selectedIndex could point at
	 * the wrong one.
	 */
	public final boolean removeItem(final FormItem formItem) {
		this.selectedIndex = -1;
		final boolean removeElement = this.items.removeElement(formItem);
		if (removeElement) {
			this.contentHeight -= formItem.getX();
		}
		return removeElement;
	}

	/**
	 * An open popup swallows the tap entirely; an open tooltip is dismissed and the tap is still
	 * processed.
	 */
	public boolean handlePointer(int pointerX, int pointerY) {
		if (this.popupImageShown) {
			this.popupImageShown = false;
			this.popupImage = null;
			return true;
		}
		if (this.tooltipShown) {
			this.tooltipShown = false;
			this.tooltip = null;
		}
		final int height = this.getX();
		final int width = this.getY();
		int bottom = 0;
		int top = Navigator.getTitleBarHeight();
		if (this.header != null) {
			top += this.header.getX();
		}
		// Taps on the command bar hit a soft key when within its label width plus 2 pixels of that
		// edge, and are turned into key codes 9 and 10 for handleKey.
		if (pointerY > height - Navigator.getCommandBarHeight()) {
			if (this.leftCommand != null && pointerX <= Navigator.defaultFont.stringWidth(this.leftCommand.getLabel()) + 2) {
				return this.handleKey(9);
			}
			if (this.rightCommand != null && pointerX >= width - Navigator.defaultFont.stringWidth(this.rightCommand.getLabel()) - 2) {
				return this.handleKey(10);
			}
		} else if (pointerY > top && pointerX < width - 5) {
			int i;
			FormItem formItem = null;
			for (i = 0; i < this.items.size(); ++i) {
				formItem = (FormItem) this.items.elementAt(i);
				bottom += formItem.getX();
				if (bottom - this.scrollOffset + top >= pointerY) {
					break;
				}
			}
			// A tap on the focused item is forwarded with y made relative to that item's top.
			if (this.selectedIndex == i) {
				final int itemTop = bottom - formItem.getX();
				formItem.handlePointer(pointerX, pointerY + this.scrollOffset - itemTop - top);
				return true;
			}
			// The tap fell below the last item; it is consumed without changing focus.
			if (i == this.items.size()) {
				return true;
			}
			if (this.selectedIndex >= 0) {
				((FormItem) this.items.elementAt(this.selectedIndex)).setFocused(false);
			}
			this.selectedIndex = i;
			final FormItem selected = (FormItem) this.items.elementAt(this.selectedIndex);
			selected.setFocused(true);
			selected.handlePointer(pointerX, pointerY + this.scrollOffset - (bottom - selected.getX()) - top);
			return true;
		} else if (this.contentHeight > this.viewportHeight) {
			if (pointerY > this.scrollBarY) {
				return this.handleKey(Canvas.RIGHT);
			}
			if (pointerY < this.scrollBarY) {
				return this.handleKey(Canvas.LEFT);
			}
		}
		return false;
	}

	/**
	 * Looks strictly after i (forward) or before it for the nearest item whose hasCommand() is
	 * true, returning -1 if none; passing -1 forward searches from the first item.
	 */
	private int findSelectable(int i, final boolean forward) {
		int size = 0;
		if (forward) {
			for (size = this.items.size(), i += 1; i < size; ++i) {
				if (((FormItem) this.items.elementAt(i)).hasCommand()) {
					return i;
				}
			}
		} else {
			for (i -= 1; i > -1; --i) {
				if (((FormItem) this.items.elementAt(i)).hasCommand()) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Keys 9 and 10 are the left and right soft keys, as produced by handlePointer; the other
	 * codes are Canvas game actions.
	 */
	public boolean handleKey(final int key) {
		if (this.popupImageShown) {
			this.popupImageShown = false;
			this.popupImage = null;
			return true;
		}
		if (this.tooltipShown) {
			this.tooltipShown = false;
			this.tooltip = null;
		}
		boolean handled = false;
		Object selectedItem = null;
		// The first UP or DOWN with nothing focused focuses the first selectable item from the
		// first one not wholly above scrollOffset, or scrolls when there is none.
		if ((key == Canvas.UP || key == Canvas.DOWN) && this.selectedIndex == -1) {
			// skip the items that lie above the scroll offset
			int i = 0;
			for (int above = 0; i < this.items.size() && above < this.scrollOffset; above += ((FormItem) this.items.elementAt(i)).getX(), ++i) {
			}
			this.selectedIndex = this.findSelectable(i - 1, true);
			if (this.selectedIndex > -1) {
				selectedItem = this.items.elementAt(this.selectedIndex);
				((FormItem) selectedItem).handleKey(key);
				this.updateScroll();
			} else {
				if (key == Canvas.UP) {
					return this.handleKey(Canvas.LEFT);
				}
				if (key == Canvas.DOWN) {
					return this.handleKey(Canvas.RIGHT);
				}
			}
			return true;
		}
		// The focused item gets first claim on every key except the soft keys; if it consumes the
		// key nothing else happens.
		if (this.selectedIndex != -1 && key != 9 && key != 10) {
			selectedItem = this.items.elementAt(this.selectedIndex);
			if (((FormItem) selectedItem).handleKey(key)) {
				return true;
			}
		}
		boolean up = false;
		switch (key) {
			case Canvas.UP: {
				up = true;
				// falls through to the shared up/down handling
			}
			case Canvas.DOWN: {
				// UP searches backward and DOWN forward from the focused item.
				final int selectable = this.findSelectable(this.selectedIndex, !up);
				if (selectable != -1) {
					this.selectedIndex = selectable;
					((FormItem) this.items.elementAt(this.selectedIndex)).handleKey(key);
					this.updateScroll();
					handled = true;
					break;
				}
				// No further selectable item that way, so focus stays put and the form scrolls
				// instead.
				selectedItem = this.items.elementAt(this.selectedIndex);
				((FormItem) selectedItem).setFocused(true);
				return this.handleKey(up ? Canvas.LEFT : Canvas.RIGHT);
			}
			case Canvas.LEFT: {
				if (!this.scrollingDown && this.viewportHeight < this.contentHeight) {
					// A scroll runs for three animation ticks in tick; a request against a
					// scroll in the opposite direction is ignored.
					this.scrollSteps = 3;
					this.scrollingUp = true;
					break;
				}
				break;
			}
			case Canvas.RIGHT: {
				if (!this.scrollingUp && this.viewportHeight < this.contentHeight) {
					this.scrollSteps = 3;
					this.scrollingDown = true;
					break;
				}
				break;
			}
			// In single-command mode the left key fires okCommand, though leftCommand must still
			// be set; otherwise a menu button opens its menu or leftCommand is fired.
			case 9: {
				if (this.commandListener != null && this.leftCommand != null) {
					if (this.screen.isSingleCommandMode() && this.okCommand != null) {
						this.commandListener.onCommand(this.okCommand, this);
						handled = true;
					} else if (this.leftButton == null) {
						this.commandListener.onCommand(this.leftCommand, this);
						handled = true;
					} else {
						this.screen.showMenu(this.leftButton);
					}
					break;
				}
				break;
			}
			case 10: {
				// The right key does nothing in single-command mode.
				if (!this.screen.isSingleCommandMode() && this.commandListener != null && this.rightCommand != null) {
					if (this.rightButton == null) {
						this.commandListener.onCommand(this.rightCommand, this);
						handled = true;
					} else {
						this.screen.showMenu(this.rightButton);
					}
					break;
				}
				break;
			}
		}
		return handled;
	}

	/**
	 * Brings the focused item's bottom edge into view; bottom sums heights through selectedIndex.
	 * With viewport 100 and bottom 250, overflow is 150: offset 120 gives distance -30 so the
	 * offset becomes 150, while offset 200 gives 50 and is kept.
	 */
	private void updateScroll() {
		int bottom = 0;
		for (int i = 0; i <= this.selectedIndex; ++i) {
			bottom += ((FormItem) this.items.elementAt(i)).getX();
		}
		if (bottom > this.viewportHeight) {
			final int overflow = bottom - this.viewportHeight;
			final int distance = this.scrollOffset - overflow;
			if (distance < 0 || distance > this.viewportHeight) {
				this.scrollOffset = overflow;
			}
		} else {
			this.scrollOffset = 0;
		}
		this.scrollBarY = this.viewportHeight * bottom / this.contentHeight;
	}

	public final void setCommand(final Command command) {
		// Type 2 (Command.BACK) sets the left key, type 3 (Command.CANCEL) sets okCommand used in
		// single-command mode, and any other type sets the right key; each drops the menu button
		// on that side.
		if (command.getCommandType() == 2) {
			this.leftCommand = command;
			this.leftButton = null;
		} else if (command.getCommandType() == 3) {
			this.okCommand = command;
			this.leftButton = null;
		} else {
			this.rightCommand = command;
			this.rightButton = null;
		}
	}

	public final void clearCommands() {
		this.leftCommand = null;
		this.leftButton = null;
		this.rightCommand = null;
		this.rightButton = null;
	}

	/**
	 * The menu is laid out at 120 by 120 and placed just above the command bar, against the left
	 * edge for type 2 or inside the gutter on the right for any other type.
	 */
	public final void setCommandButton(final Command command, final ScrollForm scrollForm) {
		scrollForm.setY(120);
		scrollForm.setX(120);
		scrollForm.onEnter();
		if (command.getCommandType() == 2) {
			this.leftCommand = command;
			this.leftButton = scrollForm;
			scrollForm.setLeft(1);
			scrollForm.setTop(this.getX() - Navigator.getCommandBarHeight() - scrollForm.getX());
		} else {
			this.rightCommand = command;
			this.rightButton = scrollForm;
			scrollForm.setLeft(this.getY() - 5 - scrollForm.getY() - 1);
			scrollForm.setTop(this.getX() - Navigator.getCommandBarHeight() - scrollForm.getX());
		}
	}

	public final void setListener(final CommandHandler commandListener) {
		this.commandListener = commandListener;
	}

	public final String getTitle() {
		return this.title;
	}

	/**
	 * Fits the title into the width minus 10 pixels and the title icon; otherwise characters are
	 * added while their width stays below available minus the width of "...", so the text may pass
	 * that limit by one character before "..." is appended.
	 */
	public final void setTitle(final String title) {
		this.title = title;
		final int stringWidth = Navigator.defaultFont.stringWidth(title);
		int reserved = 5 + 5;
		if (Navigator.titleIcon != null) {
			reserved += Navigator.titleIcon.getWidth();
		}
		final int available = this.getY() - reserved;
		if (stringWidth < available) {
			this.displayedTitle = title;
			return;
		}
		final char[] charArray = title.toCharArray();
		final int limit = available - Navigator.defaultFont.stringWidth("...");
		final StringBuffer sb = new StringBuffer();
		for (int i = 0, used = 0; i < charArray.length && used < limit; used += Navigator.defaultFont.charWidth(charArray[i]), ++i) {
			sb.append(charArray[i]);
		}
		this.displayedTitle = sb.toString() + "...";
	}

	public final void reset() {
		// The chained assignment clears both scroll flags and evaluates to false, so selectedIndex
		// becomes 0.
		this.selectedIndex = (this.scrollingUp = (this.scrollingDown = false)) ? 1 : 0;
		this.contentHeight = 0;
		this.scrollOffset = 0;
		this.scrollBarY = 0;
		this.items = new Vector();
	}

	/**
	 * Advances one frame and returns whether a repaint is needed; a running scroll moves
	 * scrollOffset by Navigator.scrollStep and returns early, so items are not ticked meanwhile,
	 * e.g. step 10 over three ticks moves 30 pixels unless clamped.
	 */
	public final boolean tick() {
		boolean changed = false;
		if (this.header != null) {
			this.header.tick();
			changed = true;
		}
		if (this.scrollingUp) {
			this.scrollOffset -= Navigator.scrollStep;
			--this.scrollSteps;
			if (this.scrollOffset <= 0) {
				this.scrollOffset = 0;
				this.scrollSteps = 0;
				this.scrollBarY = Navigator.getTitleBarHeight();
			}
			if (this.scrollSteps <= 0) {
				this.scrollingUp = false;
			}
			return true;
		}
		if (this.scrollingDown) {
			this.scrollOffset += Navigator.scrollStep;
			--this.scrollSteps;
			// Clamp at the end of the content and pin the thumb just above the command bar.
			if (this.scrollOffset > this.contentHeight - this.viewportHeight) {
				this.scrollOffset = this.contentHeight - this.viewportHeight;
				this.scrollSteps = 0;
				this.scrollBarY = this.getX() - Navigator.getCommandBarHeight() - 16;
			}
			if (this.scrollSteps <= 0) {
				this.scrollingDown = false;
			}
			return true;
		}
		final int height = this.getX();
		int itemHeight;
		for (int i = 0, top = 0; i < this.items.size() && top < this.scrollOffset + height; top += itemHeight, ++i) {
			final FormItem formItem = (FormItem) this.items.elementAt(i);
			itemHeight = formItem.getX();
			// Only interactive items overlapping the range from scrollOffset to scrollOffset plus
			// the height are ticked.
			if (top + itemHeight > this.scrollOffset && formItem.isInteractive()) {
				formItem.tick();
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Re-lays out one item after its content changed, swapping its old height for the new one in
	 * contentHeight so the total stays right without a full onEnter.
	 */
	public final void refreshItem(final FormItem formItem) {
		if (this.screen != null) {
			this.contentHeight -= formItem.getX();
			formItem.setY(this.getY() - 5);
			formItem.onEnter();
			this.contentHeight += formItem.getX();
			this.screen.repaint();
		}
	}

	public final void showDisplayable(final Displayable displayable) {
		if (this.screen != null) {
			this.screen.setDisplayable(displayable);
		}
	}

	public final void refreshContainer() {
		if (this.screen != null) {
			this.screen.refresh();
		}
	}

	/**
	 * Layout pass: must run after items are added and before paint or scrolling rely on
	 * contentHeight, and it resets the thumb to the top.
	 */
	public void onEnter() {
		this.scrollBarY = Navigator.getTitleBarHeight();
		this.hasSelectable = false;
		final int width = this.getY();
		if (this.header != null) {
			this.header.setY(width);
			this.header.onEnter();
		}
		this.contentHeight = 0;
		if (this.leftButton != null) {
			this.leftButton.setLeft(1);
			this.leftButton.setTop(this.getX() - Navigator.getCommandBarHeight() - this.leftButton.getX());
		}
		if (this.rightButton != null) {
			this.rightButton.setLeft(this.getY() - 5 - this.rightButton.getY() - 1);
			this.rightButton.setTop(this.getX() - Navigator.getCommandBarHeight() - this.rightButton.getX());
		}
		final int itemWidth = width - 5;
		for (int i = 0; i < this.items.size(); ++i) {
			final FormItem formItem = (FormItem) this.items.elementAt(i);
			formItem.setY(itemWidth);
			formItem.onEnter();
			this.contentHeight += formItem.getX();
			if (formItem.isInteractive()) {
				this.hasSelectable = true;
			}
		}
		// The available title width depends on the form width, so the title is fitted again here.
		this.setTitle(this.title);
	}

	/**
	 * The form wants ticks while its header scrolls, selectable items exist or a scroll animation
	 * runs.
	 */
	public boolean isInteractive() {
		return this.header != null || this.hasSelectable || this.scrollingDown || this.scrollingUp;
	}

	/**
	 * Builds a bordered popup 10 pixels narrower than the item area and 60 pixels high; it stays
	 * until the next key or tap.
	 */
	public final void showPopupImage(final String text, final Image image) {
		(this.popupImage = new TextItem(image, text)).setAlign(2);
		this.popupImage.setTextHAlign(1);
		this.popupImage.resetTextVAlign(0);
		this.popupImage.setBordered(true);
		this.popupImage.setBackground(new Integer(Navigator.popupBackground));
		this.popupImage.setTextColor(Navigator.textColor);
		this.popupImage.setFont(Navigator.popupFont);
		this.popupImage.resetImageVAlign(0);
		this.popupImage.setImageHAlign(1);
		this.popupImage.setY(this.getY() - 5 - 10);
		this.popupImage.setHeight(60);
		this.popupImage.onEnter();
		this.popupImageShown = true;
		this.screen.repaint();
	}

	/**
	 * The tooltip is as wide as its text plus 20 pixels and one line high; any exception while
	 * building it is printed.
	 */
	public final void showTooltip(final String str) {
		try {
			(this.tooltip = new TextItem(str)).setAlign(2);
			this.tooltip.setTextHAlign(1);
			this.tooltip.resetTextVAlign(0);
			this.tooltip.setBordered(false);
			this.tooltip.setBackground(new Integer(Navigator.getTooltipBackground()));
			this.tooltip.setTextColor(Navigator.textColor);
			this.tooltip.setFont(Navigator.defaultFont);
			this.tooltip.setY(Navigator.defaultFont.stringWidth(str) + 20);
			this.tooltip.setHeight(Navigator.defaultFont.getHeight());
			this.tooltip.onEnter();
			this.tooltipShown = true;
			this.screen.repaint();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes focus from every item, then gives it to the first item with hasCommand() true by
	 * sending it DOWN.
	 */
	public final void selectFirst() {
		for (int i = 0; i < this.items.size(); ++i) {
			((FormItem) this.items.elementAt(i)).setFocused(false);
		}
		this.selectedIndex = this.findSelectable(-1, true);
		if (this.selectedIndex > -1) {
			((FormItem) this.items.elementAt(this.selectedIndex)).handleKey(Canvas.DOWN);
		}
	}

	public final boolean isTooltipShown() {
		return this.tooltipShown;
	}

	/**
	 * paint checks tooltipShown, so clearing it hides the tooltip from the next paint on.
	 */
	public final void hideTooltip(final boolean b) {
		this.screen.repaint();
		this.tooltipShown = false;
	}
}
