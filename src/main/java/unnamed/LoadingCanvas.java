/*
 * Draws a full-screen loading splash: a white background, an optional icon and title centred as a
 * group, and a "Loading..." message below them. The frame counter moves only inside paint, so the
 * one to three extra dots appear only when something keeps asking for repaints. Title and icon are
 * set before the canvas is shown.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends Canvas {
	private int frameCounter = 0;
	private Font messageFont = Font.getFont(0, 2, 8);
	private Font titleFont = Font.getFont(0, 1, 0);
	private Image icon = null;
	private String title;

	public final void paint(Graphics g) {
		// Full-screen mode is set on every paint, before width and height are read.
		setFullScreenMode(true);
		int width = getWidth();
		int height = getHeight();
		g.setColor(16777215);
		g.fillRect(0, 0, width, height);
		g.setColor(0);
		String message = "Loading...";
		// This is half the text width, used as the offset from the screen centre; the title width
		// below works the same way.
		int messageWidth = this.messageFont.stringWidth(message) / 2;
		int titleWidth = 0;
		int iconx = 0;
		int iconty = 0;
		if (this.icon != null) {
			iconx = this.icon.getWidth() + 4;
			iconty = this.icon.getHeight();
		}
		if (this.title != null)
			titleWidth = this.titleFont.stringWidth(this.title) / 2;
		else if (this.icon != null)
			iconx = this.icon.getWidth() / 2;
		int texty = this.titleFont.getHeight();
		int midy = texty;
		// midy is the taller of the title font height and the icon height, and it sets how far the
		// group sits above the vertical centre.
		if (texty < iconty)
			midy = iconty;
		// The counter is taken modulo 4, so the message gains 0 to 3 extra dots: at frameCounter 5
		// one dot is added, giving "Loading....".
		for (int i = 0; i < this.frameCounter % 4; i++) {
			message = new StringBuffer(String.valueOf(message)).append(".").toString();
		}
		this.frameCounter += 1;
		if (this.icon != null)
			g.drawImage(this.icon, width / 2 - titleWidth - iconx, height / 2 - midy, 20);
		if (this.title != null) {
			g.setFont(this.titleFont);
			g.drawString(this.title, width / 2 - titleWidth, height / 2 - midy / 2 - texty / 2, 20);
		}
		g.setFont(this.messageFont);
		g.drawString(message, width / 2 - messageWidth, height / 2, 20);
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setIcon(Image icon) {
		this.icon = icon;
	}
}
