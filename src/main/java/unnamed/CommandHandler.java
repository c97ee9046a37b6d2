/*
 * Receives the chosen command together with the form item that raised it.
 */
package unnamed;

public interface CommandHandler
{

	void onCommand(final javax.microedition.lcdui.Command command,final FormItem source);
	
}
