/*
 * Draws a vertical list of FormItems inside a bordered box, with a scroll bar in the rightmost 5
 * pixels, and sends taps and arrow keys either to the items or to BaseForm's scrolling. It reads
 * and writes state shared with BaseForm: items, scrollOffset, contentHeight, viewportHeight,
 * selectedIndex and scrollBarY. Throughout, getX() is used as the height and getY() as the width.
 * onEnter sizes the box to its content. paint then recomputes viewportHeight, which handlePointer
 * relies on to decide whether scroll-bar taps can page.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollForm extends BaseForm
{
    private int left;
    private int top;
    /**
     * Gap in pixels above the first item, and the y a tap must exceed to reach an item.
     */
    private int padding;
    /**
     * Gap in pixels below the visible items, kept out of viewportHeight and out of the scroll-bar
     * range.
     */
    private int margin;
    private Font font;

    public ScrollForm()
    {
        padding = 1;
        margin = 1;
        font = Navigator.defaultFont;
    }

    public final void paint(Graphics g)
    {
        // Height available to items: a 100-pixel box with padding and margin of 1 leaves 98.
        viewportHeight = (getX() - margin) - padding;
        int startY = padding;
        int topY = 0;
        int screenWidth = getY();
        int screenHeight = getX();
        // Saved origin, so each item starts from the same translation whatever the previous item's
        // paint left behind.
        int startY_ = g.getTranslateY();
        int startX_ = g.getTranslateX();
        g.setColor(Navigator.backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
        // Scroll-bar track, two pixels left of the right border.
        g.drawLine(screenWidth - 5 + 3, 0, screenWidth - 5 + 3, screenHeight);

        int itemHeight;
        // Stops once the running top reaches the bottom of the visible window, so items below it
        // are never painted.
        for(int index = 0; index < items.size() && startY < scrollOffset + screenHeight; startY += itemHeight, index++)
        {

            FormItem formItem = (FormItem) items.elementAt(index);
            itemHeight = formItem.getX();

            // items above the visible area are skipped
            if(startY + itemHeight <= scrollOffset)
                continue;

            int offsetY = startY - scrollOffset;
            int clipY = 0;

            // An item starting above the padding is clipped from its top so it cannot draw over
            // the gap.
            if(offsetY < padding)
                clipY = padding - offsetY;

            int clipHeight = itemHeight - clipY;

            // Trims what would spill past the bottom: at offsetY 90 with height 20 in a 100-pixel
            // box, clipHeight becomes 20 - (110 - 99) = 9.
            if(offsetY + itemHeight > viewportHeight)
                clipHeight -= (offsetY + itemHeight) - (screenHeight - margin);

            g.translate(-g.getTranslateX() + startX_, -g.getTranslateY() + startY_);
            g.translate(0, offsetY);
            // Clip width leaves out the 5-pixel scroll-bar column.
            g.setClip(0, clipY, screenWidth - 5, clipHeight);
            formItem.paint(g);
        }

        // Restores the saved origin and the full clip before the bar is drawn.
        g.translate(-g.getTranslateX() + startX_, -g.getTranslateY() + startY_);
        g.setClip(0, 0, screenWidth, screenHeight);

        if(contentHeight > viewportHeight)
        {
            if(scrollingDown || scrollingUp)
                scrollBarY = ((scrollOffset + (viewportHeight / 2)) * viewportHeight) / contentHeight + padding;
            // Clamped between the top padding and the bottom edge, which leaves room for the
            // 16-pixel thumb.
            if(scrollBarY <= Navigator.getHeaderHeight())
                scrollBarY = padding;
            if(scrollBarY > getX() - margin - 16)
                scrollBarY = screenHeight - 16 - margin;
            g.setColor(Navigator.scrollBarColor);
            g.fillRect(screenWidth - 5 + 3, scrollBarY, 2, 16);
        }
    }

    public final synchronized int addItem(FormItem formItem)
    {
        // Text items take this form's font before BaseForm adds them.
        if(formItem instanceof TextItem)
            ((TextItem) formItem).setFont(font);
        return super.addItem(formItem);
    }

    public final boolean handlePointer(int x, int y)
    {
        int screenHeight = getX();
        int screenWidth = getY();

        // A tap outside the box closes the menu and reports the tap as not handled.
        if(y > screenHeight || y < 0 || x > screenWidth || x < 0)
        {
            screen.closeMenu();
            return false;
        } else
        {
            if(y > padding && x < screenWidth - 5)
            {
                int topY = 0;
                FormItem formItem = null;
                int index;
                // Adds up item heights until it reaches the item containing y. With heights 20 and
                // 20, scrollOffset 0 and y 25, it stops at index 1. With no hit, index ends at
                // items.size().
                for(index = 0; index < items.size(); index++)
                {
                    formItem = (FormItem) items.elementAt(index);
                    topY += formItem.getX();
                    if(topY - scrollOffset + padding >= y)
                        break;
                }

                if(selectedIndex == index)
                {
                    int itemY = topY - formItem.getX();
                    // A tap on the item already selected is passed on in the item's own
                    // coordinates, here 25 - 20 - 1 = 4.
                    formItem.handlePointer(x, (y + scrollOffset) - itemY - padding);
                    return true;
                }

                // A tap below the last item changes nothing but still counts as handled.
                if(index == items.size())
                    return true;

                if(selectedIndex >= 0)
                {
                    FormItem oldItem = (FormItem) items.elementAt(selectedIndex);
                    oldItem.setFocused(false);
                }

                selectedIndex = index;
                FormItem newItem = (FormItem) items.elementAt(selectedIndex);
                newItem.setFocused(true);
                return true;
            }

            // When content overflows, a tap in the scroll-bar column pages: RIGHT if it is below
            // the thumb, LEFT if above.
            if(contentHeight > viewportHeight)
            {
                if(y > scrollBarY)
                    return handleKey(Canvas.RIGHT);
                if(y < scrollBarY)
                    return handleKey(Canvas.LEFT);
            }
            return false;
        }
    }

    public final boolean handleKey(int key)
    {
        // Only the arrows and FIRE go on to BaseForm; any other key closes the menu.
        if(key != Canvas.UP && key != Canvas.DOWN && key != Canvas.LEFT && key != Canvas.RIGHT && key != Canvas.FIRE)
        {
            screen.closeMenu();
            return false;
        } else
        {
            return super.handleKey(key);
        }
    }

    public final int getLeft()
    {
        return left;
    }

    public final void setLeft(int left)
    {
        this.left = left;
    }

    public final int getTop()
    {
        return top;
    }

    public final void setTop(int top)
    {
        this.top = top;
    }

    public final void onEnter()
    {
        super.onEnter();

        int height = contentHeight + padding + margin;

        // Short content shrinks the box to fit. Tall content keeps the current height and scrolls.
        if(height < getX())
            setX(height);

        int width = 0;
        for(int index = 0; index < items.size(); index++)
        {

            FormItem formItem = (FormItem) items.elementAt(index);

            if(formItem.getWidth() > width)
                width = formItem.getWidth();
        }

        // The width becomes that of the widest item, or 0 when the form is empty.
        setY(width);
    }

}
