/*
 * Edits a TextItem's text in a full-screen MIDP TextBox that starts from the item's text, length
 * limit and input mode. On Ok the typed text is written back to the item. Both Ok and Cancel clear
 * the shared Navigator editing flag.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputForm extends TextBox implements CommandListener {
	private TextItem owner;
	private Command okCommand;
	private Command cancelCommand = null;

	public InputForm(TextItem o) {
		// The empty title, the owner's current text, its maximum length and its input mode become
		// the TextBox's title, initial contents, size and constraints.
		super("", o.getText(), o.getMaxLength(), o.getInputMode());
		this.owner = o;
		this.okCommand = new Command("Ok", 4, 1);
		addCommand(this.okCommand);
		setCommandListener(this);
		this.cancelCommand = new Command("Cancel", 3, 1);
		addCommand(this.cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Cancel keeps the owner's old text. The editing flag is reset for either command.
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		Navigator.editing = false;
		if (cmd == this.okCommand)
			this.owner.setText(getString());
		else
			this.owner.setText(this.owner.getText());
	}
}
