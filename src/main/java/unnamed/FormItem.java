/*
 * Base item for a BaseForm: it stores position, size, focus, an id and an optional Command with
 * the CommandHandler that receives it, and gives subclasses empty or false-returning hooks for
 * painting, ticking, key and pointer input and entry. The id and the owning form are set through
 * package-private setters, and until a form is set the three container calls do nothing.
 * Subclasses report activation through fireCommand.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class FormItem {
    /**
     * Stays -1 until setId is called; equals compares only this value, so two items that were
     * never given an id compare equal.
     */
    private int id = -1;
    private int x = -1;
    private int y = -1;
    private int width;
    private int height;
    private Command command = null;
    private CommandHandler listener = null;
    private boolean focused = false;
    private BaseForm container = null;

    public void paint(Graphics g) {
    }

    public boolean hasCommand() {
        if (command == null) {
            return false;
        }
        return true;
    }

    /**
     * The default hooks return false and do nothing else; subclasses override the ones they need.
     */
    public boolean isInteractive() {
        return false;
    }

    public boolean tick() {
        return false;
    }

    public final void setFocused(boolean f) {
        focused = f;
    }

    public final boolean isFocused() {
        return focused;
    }

    public boolean handleKey(int keyCode) {
        return false;
    }

    public boolean handlePointer(int x, int y) {
        return false;
    }

    public void onEnter() {
    }

    public final int getX() {
        return x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    /**
     * Returns the value stored by setHeight.
     */
    public final int getHeight2() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getY() {
        return y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public void setListener(CommandHandler listener) {
        this.listener = listener;
    }

    /**
     * Calls onCommand with the stored command and this item, and returns true, only when both a
     * listener and a command are set; otherwise it returns false without calling anything.
     */
    protected final boolean fireCommand() {
        if (listener != null && command != null) {
            listener.onCommand(command, this);
            return true;
        }
        return false;
    }

    final void setId(int id) {
        this.id = id;
    }

    public boolean equals(Object obj) {
        if (obj instanceof FormItem && ((FormItem) obj).id == id) {
            return true;
        }
        return false;
    }

    final void setContainer(BaseForm container) {
        this.container = container;
    }

    protected final void notifyContainer() {
        if (container != null) {
            container.refreshItem(this);
        }
    }

    protected void showDisplayable(Displayable displayable) {
        if (container != null) {
            container.showDisplayable(displayable);
        }
    }

    protected void refreshContainer() {
        if (container != null) {
            container.refreshContainer();
        }
    }
}
