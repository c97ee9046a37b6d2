package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends FormItem
{
	private String text = "";
		
	private int textWidth, x2, scrollSpeed;
	
	private int frameCounter = 0;
	 	 
	private int frameDelay = 1;
	
    public ScrollingText(String s) {
		if (s != null) {
			text = s;
			text = text.replace('\n', ' ');
			text = text.replace('\t', ' ');
		} else {
			text = "";
		}
	}

    public ScrollingText() {
    }
	
	public final boolean isInteractive()
	{
	    return true;
	}
	
	public final void paint(Graphics graphics) {
		graphics.setFont(Navigator.font);

		graphics.setColor(Navigator.color);

		graphics.drawString(text, x2, 0,
				Graphics.LEFT	| Graphics.TOP);
	}// paint
	
	public final boolean tick() {
		frameCounter ++;
		
		// move the text only every few frames
		if (frameCounter > frameDelay) {
			frameCounter = 0;

			// The text moves left by scrollSpeed pixels every frameDelay + 1 calls and wraps back
			// to its start once it has scrolled fully past the left edge.
			x2 -= scrollSpeed;

			if (x2 < -textWidth){
				x2 = this.getY();
			}

			return (true);
		}

		return (false);
	}// tick
	
	/**
	 * Sets the text width and speed from the item's width (getY); for example, 240 gives 240 * 5
	 * / 100 - 10 = 2, and a width under 220 the slowest speed, 1.
	 */
	public final void onEnter() {
		textWidth = Navigator.font.stringWidth(text);
		
		scrollSpeed=this.getY() * 5/100;
		
		scrollSpeed -= 10;
		if (scrollSpeed < 1) {
			scrollSpeed = 1;
		}
		
		x2 = this.getY();
	}// onEnter

}
