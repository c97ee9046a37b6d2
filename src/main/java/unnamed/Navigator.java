package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The screen manager: one full-screen canvas that shows the current form, its open command menu
 * and a busy indicator, turns keys and pointer taps into the form keys (1 up, 6 down, 2 left,
 * 5 right, 8 fire, 9 and 10 the soft keys) and ticks the forms' animations on its own thread.
 */
public final class Navigator extends Canvas implements Runnable, CommandListener {

	/**
	 * The six fonts are all small except popupFont; labelFont is what getCommandFont returns for
	 * the soft key labels.
	 */
	public static Font headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static Font labelStyle = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static Font popupFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static int color = 0x00002a;
	public static int textColor = 0x000000;
	public static int borderColor = 0x2a2a6a;
	public static int scrollBarColor = 0x2a2a6a;
	public static int backgroundColor = 0xffffff;
	public static int highlightColor = 0xffffff;
	public static int popupBackground = 0xfff2c0;
	public static int greetingColor = 0x8a0000;
	public static int hintColor = 0x555555;
	public static int accentColor = 0x0050a0;
	public static int subtitleColor = 0x2a2a6a;
	public static int defaultTextColor = 0x000000;
	public static int secondaryTextColor = 0xc06000;
	public static int focusTextColor = 0xffffff;
	public static int scrollStep = 10;
	public static Integer focusColor = new Integer(0x3060c0);
	public static Integer highlightBackground = new Integer(0x3060c0);
	public static Image titleIcon = null;

	/** True while the busy indicator is up. */
	public static boolean busy = false;
	/** True while a TextBox of a TextItem is on the display. */
	public static boolean editing = false;
	public static boolean loggedIn = false;
	public static boolean mainMenuActive = false;

	private static final int BAR_COLOR = 0xb8c8e8;
	/**
	 * Any value but 1 shows both soft keys, so the default of 2 shows both.
	 */
	private static int mode = 2;
	static Navigator instance = null;

	private Display display;
	private BaseForm current = null;
	private ScrollForm menu = null;
	private CircleAnimation busyAnimation = null;
	private Image background = null;
	private Image frame = null;
	private int orientation = 0;
	private int tab = 0;
	private boolean animated = false;
	private int slide = 0;
	private Thread ticker;

	private Navigator(Display display) {
		this.display = display;
		// The tick thread starts with the canvas and loops until release() clears this field.
		this.ticker = new Thread(this);
		this.ticker.start();
	}

	public static Navigator create(Display display) {
		// Always builds a new canvas and makes it the instance, unlike getInstance, which reuses
		// one.
		instance = new Navigator(display);
		return instance;
	}

	public static Navigator getInstance(Display display) {
		if (instance == null) {
			instance = new Navigator(display);
		}
		return instance;
	}

	/** 1 shows one soft key command (the OK command), any other mode both soft keys. */
	public static void setMode(int m) {
		mode = m;
	}

	public static int getTitleBarHeight() {
		// Font height plus a 2-pixel margin above and below, e.g. a 12-pixel font gives a 16-pixel
		// bar.
		return defaultFont.getHeight() + 4;
	}

	public static int getCommandBarHeight() {
		return defaultFont.getHeight() + 4;
	}

	public static int getHeaderHeight() {
		return headerFont.getHeight();
	}

	/** 1 left, 2 right: the title sits on the side away from the hand that holds a landscape phone. */
	public static int getTitleAlignment() {
		return instance != null && instance.orientation == 1 ? 2 : 1;
	}

	public static int getTooltipBackground() {
		return 0xd8e4ff;
	}

	/** Width and height of the forms: swapped in the two landscape orientations. */
	public int getWidth() {
		return orientation == 0 ? super.getWidth() : super.getHeight();
	}

	public int getHeight() {
		return orientation == 0 ? super.getHeight() : super.getWidth();
	}

	public void showScreen(BaseForm form) {
		showScreen(form, 0);
	}

	/** Lays the form out at the screen size and shows it; direction 1 or 2 slides it in when animated. */
	public void showScreen(BaseForm form, int direction) {
		if (form == null) {
			return;
		}
		// Showing a screen always drops an open command menu.
		menu = null;
		// Forms keep their width in Y and their height in X, so the width goes to setY.
		form.setY(getWidth());
		form.setX(getHeight());
		form.onEnter();
		current = form;
		// The form starts one width to the side and run() halves the offset each tick, e.g. 240,
		// 120, 60 … 1, 0 after 8 ticks.
		slide = animated ? (direction == 2 ? -getWidth() : direction == 1 ? getWidth() : 0) : 0;
		if (display.getCurrent() != this) {
			display.setCurrent(this);
		}
		repaint();
	}

	public BaseForm getCurrent() {
		return current;
	}

	public void showMenu(ScrollForm form) {
		menu = form;
		repaint();
	}

	public void closeMenu() {
		menu = null;
		repaint();
	}

	public void setBusy(boolean b) {
		// The indicator is made on first use and kept for later busy spells.
		if (b && busyAnimation == null) {
			busyAnimation = new CircleAnimation(24, 24);
		}
		busy = b;
		repaint();
	}

	/** Brings the canvas back on the display after a TextBox or another LCDUI screen. */
	public void refresh() {
		if (display.getCurrent() != this) {
			display.setCurrent(this);
		}
		repaint();
	}

	/** Shows an LCDUI screen; the Ok and Cancel of a text entry's box come through commandAction. */
	public void setDisplayable(Displayable displayable) {
		// commandAction casts its source to InputForm, so only those get this canvas as listener.
		if (displayable instanceof InputForm) {
			displayable.setCommandListener(this);
		}
		display.setCurrent(displayable);
	}

	/**
	 * The box hands its text to the item, which fires the item's command; the form that command
	 * rebuilt is drawn once it has run (the canvas may have painted it halfway through).
	 */
	public void commandAction(Command command, Displayable box) {
		((InputForm) box).commandAction(command, box);
		repaint();
	}

	/** The background of every form: white with the app picture, the title bar and the command bar. */
	public Image getBackgroundImage() {
		int w = getWidth();
		int h = getHeight();
		// Rebuilt only when the size changes, as when the orientation swaps width and height.
		if (background == null || background.getWidth() != w || background.getHeight() != h) {
			background = Image.createImage(w, h);
			Graphics g = background.getGraphics();
			g.setColor(backgroundColor);
			g.fillRect(0, 0, w, h);
			Image picture = ImageLoader.load("MobiYardbg");
			if (picture != null) {
				g.drawImage(picture, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			g.setColor(BAR_COLOR);
			g.fillRect(0, 0, w, getTitleBarHeight());
			g.fillRect(0, h - getCommandBarHeight(), w, getCommandBarHeight());
			g.setColor(borderColor);
			// The border lines sit on the last row of the title bar and the first row of the
			// command bar.
			g.drawLine(0, getTitleBarHeight() - 1, w, getTitleBarHeight() - 1);
			g.drawLine(0, h - getCommandBarHeight(), w, h - getCommandBarHeight());
		}
		return background;
	}

	public Font getCommandFont() {
		return labelFont;
	}

	public boolean isSingleCommandMode() {
		return mode == 1;
	}

	public String getLeftCommandPrefix() {
		return "";
	}

	public String getRightCommandPrefix() {
		return "";
	}

	public int getOrientation() {
		return orientation;
	}

	/** 0 normal, 1 left-handed landscape, 2 right-handed landscape; the current form is laid out again. */
	public void setOrientation(int o) {
		orientation = o;
		if (current != null) {
			showScreen(current, 0);
		}
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	/** The highlight behind the focused item. */
	public void setColor(Integer c) {
		focusColor = c;
	}

	public void setAnimated(boolean a) {
		animated = a;
	}

	public void release() {
		// Ends the tick loop after its current sleep; a later getInstance builds a new canvas.
		ticker = null;
		current = null;
		menu = null;
		instance = null;
	}

	protected void paint(Graphics screenGraphics) {
		Graphics g = screenGraphics;
		int w = getWidth();
		int h = getHeight();
		// On its side the form is drawn at form size into an offscreen frame, then turned onto the
		// screen.
		if (orientation != 0) {
			if (frame == null || frame.getWidth() != w || frame.getHeight() != h) {
				frame = Image.createImage(w, h);
			}
			g = frame.getGraphics();
		}
		g.setClip(0, 0, w, h);
		g.setColor(backgroundColor);
		g.fillRect(0, 0, w, h);
		BaseForm form = current;
		if (form != null) {
			// The slide offset moves the whole form sideways during the slide-in.
			g.translate(slide, 0);
			form.paint(g);
			// Back to the origin, whatever translation the form left behind.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, w, h);
		}
		ScrollForm open = menu;
		if (open != null) {
			g.translate(open.getLeft(), open.getTop());
			// The menu is clipped to its own width (Y) and height (X) plus one pixel.
			g.setClip(0, 0, open.getY() + 1, open.getX() + 1);
			open.paint(g);
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, w, h);
		}
		if (busy && busyAnimation != null) {
			// Centred with the animation's width in Y and height in X.
			g.translate((w - busyAnimation.getY()) / 2, (h - busyAnimation.getX()) / 2);
			busyAnimation.paint(g);
			g.translate(-g.getTranslateX(), -g.getTranslateY());
		}
		if (g != screenGraphics) {
			// Turning the w by h frame a quarter turn makes it fit the canvas's real, unswapped
			// size.
			screenGraphics.drawRegion(frame, 0, 0, w, h, orientation == 1 ? Sprite.TRANS_ROT270 : Sprite.TRANS_ROT90,
					0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int keyCode) {
		int key;
		// -6/-21 and -7/-22 are the common left and right soft key codes, turned into form keys 9
		// and 10.
		if (keyCode == -6 || keyCode == -21) {
			key = 9;
		} else if (keyCode == -7 || keyCode == -22) {
			key = 10;
		} else {
			// Keys with no game action give 0 and are dropped.
			key = toFormKey(getGameAction(keyCode));
		}
		if (key != 0) {
			handleKey(key);
		}
	}

	protected void keyRepeated(int keyCode) {
		// Only the four directions repeat; holding fire or a soft key acts once.
		int key = toFormKey(getGameAction(keyCode));
		if (key == UP || key == DOWN || key == LEFT || key == RIGHT) {
			handleKey(key);
		}
	}

	/** Turns the phone's directions into the form's when the screen is drawn on its side. */
	private int toFormKey(int action) {
		if (orientation == 0) {
			return action;
		}
		// Orientation 1: UP becomes LEFT, LEFT becomes UP, RIGHT becomes DOWN, DOWN becomes RIGHT;
		// orientation 2 uses the second table.
		int[] turn = orientation == 1 ? new int[] {LEFT, UP, DOWN, RIGHT} : new int[] {RIGHT, DOWN, UP, LEFT};
		switch (action) {
			case UP: return turn[0];
			case LEFT: return turn[1];
			case RIGHT: return turn[2];
			case DOWN: return turn[3];
			default: return action;
		}
	}

	/** Gives a form key to the open menu, or else to the current form. */
	public boolean handleKey(int key) {
		boolean handled = false;
		ScrollForm open = menu;
		// An open menu takes every key, even the ones it does not handle.
		if (open != null) {
			handled = open.handleKey(key);
		} else if (current != null) {
			handled = current.handleKey(key);
		}
		repaint();
		return handled;
	}

	protected void pointerPressed(int px, int py) {
		int x = px;
		int y = py;
		// E.g. orientation 1 with a form width of 320: a tap at (10, 300) becomes (20, 10).
		if (orientation == 1) {
			x = getWidth() - py;
			y = px;
		} else if (orientation == 2) {
			x = py;
			y = getHeight() - px;
		}
		ScrollForm open = menu;
		if (open != null) {
			// The menu gets coordinates from its own top-left corner.
			open.handlePointer(x - open.getLeft(), y - open.getTop());
		} else if (current != null) {
			current.handlePointer(x, y);
		}
		repaint();
	}

	/** The tick: moves tickers, scrolling, the slide-in and the busy indicator, repainting on change. */
	public void run() {
		while (ticker != null) {
			try {
				// One tick every 100 ms.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			// A turned screen is repainted every tick, since it is drawn through the offscreen
			// frame.
			boolean changed = orientation != 0;
			BaseForm form = current;
			if (form != null && form.tick()) {
				changed = true;
			}
			if (slide != 0) {
				// Integer halving reaches 0 from either side, because -1 / 2 is 0.
				slide = slide / 2;
				changed = true;
			}
			if (busy && busyAnimation != null) {
				busyAnimation.tick();
				changed = true;
			}
			if (changed) {
				// The canvas's real size, not the swapped form size.
				repaint(0, 0, super.getWidth(), super.getHeight());
			}
		}
	}
}
