/*
 * Shows one conference as a chat screen. The constructor titles it from the member list, adds each
 * line of the conference log as a text item, keeps an input field as the last item, and sets up a
 * Back softkey and a Menu holding History. Sending goes through onCommand: it rebuilds the screen
 * from the log, adds the sent line, passes the text to the session and appends it to the log.
 * addItem is the one path that keeps the input field at the bottom and the view scrolled to the
 * end, and paint sets that scroll again on each repaint.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Acts as its own command handler for the input field's Send command, the Back softkey and the
 * History menu entry.
 */
public final class ConversationScreen extends BaseForm implements CommandHandler {
    private MobiYard app = null;
    private Navigator display = null;
    /**
     * Sender name put before each line this account sends, in the form "name : text".
     */
    private String accountName = "";
    private ContactService session = null;
    private Buddy recipient = null;
    private Conference conference = null;
    /**
     * Lines last split out of the log; replaced by a new Vector on every rebuild.
     */
    private Vector lines = null;
    private Command backCommand;
    private Command menuCommand;
    private Command historyCommand;
    private ScrollForm historyMenu = null;
  /**
   * Input field; addItem removes it and adds it again each time, so it stays the last and selected
   * item.
   */
  private TextItem inputItem;

    public ConversationScreen(MobiYard app, Navigator display, Conference conference, String message) {
        this.app = app;
        this.display = display;
        this.conference = conference;
        this.accountName = this.conference.getName();
        this.session = this.conference.getSession();
        Vector members = this.conference.getMembers();
        // Any member count other than one gives a group title: members A and B give "Group :
        // A:B:". With zero members the title is just "Group : " and recipient stays null.
        if (members.size() != 1) {
            String title = "Group : ";

            for(int i = 0; i < members.size(); ++i) {
                this.recipient = (Buddy)members.elementAt(0);
                title = title + ((Buddy)members.elementAt(i)).getName() + ":";
            }

            this.setTitle(title);
        } else {
            this.recipient = (Buddy)members.elementAt(0);
            this.setTitle(this.recipient.getName());
        }

        this.inputItem = new TextItem();
        this.inputItem.setBoxed(true);
        this.inputItem.setListener(this);
        // The input field carries an ITEM-type Send command, which reaches the last branch of
        // onCommand.
        this.inputItem.setCommand(new Command("Send", 8, 0));
          // An incoming message is appended to the log before the log is read below, so the
          // rebuilt lines include it; with no message, a blank item is added instead.
          if(message!="")
          {
        	  // The message gets the recipient's screen name as a prefix when that name is set,
        	  // and otherwise the recipient's name.
        	  if(recipient.getScreenName()!=""&&recipient.getScreenName()!=null)
        	  {
        		  conference.appendLog(recipient.getScreenName()+" : "+ message);
        	  }
        	  else if(recipient.getScreenName()!=""&&recipient.getScreenName()!=null)
        	  {
            conference.appendLog(message);
        	  }
        	  else
        	  {
        		  conference.appendLog(recipient.getName()+" : "+ message);
        	  }
        	  
         }
          else
          {
          this.addItem(new TextItem());
          }
          String log = this.conference.getLog();
        this.lines = new Vector();
        if (log != "") {
            boolean done = false;

            // split the log into lines; text after the last newline is not shown
            while (!done) {
                int newline;
                if ((newline = log.indexOf("\n")) > -1) {
                    String line = log.substring(0, newline);
                    log = log.substring(newline + 1, log.length());
                    this.lines.addElement(line);
                } else {
                    done = true;
                }
            }

            TextItem lineItem;
            // Each line becomes its own item with text color 0, added through addItem so the input
            // field stays below it.
            for(int i = 0; i < this.lines.size(); ++i) {
                (lineItem = new TextItem(this.lines.elementAt(i).toString())).setTextColor(0);
                this.addItem(lineItem);
            }
        }

        this.backCommand = new Command("Back", 7, 1);
        this.setCommand(this.backCommand);
        this.historyMenu = new ScrollForm();
        // The History entry lives in a ScrollForm that the Menu softkey opens. Its OK-type command
        // has an empty label and is matched by identity in onCommand.
        this.historyCommand = new Command("", 4, 1);
        TextItem historyItem;
        (historyItem = new TextItem("History")).setTextColor(0);
        historyItem.setCommand(this.historyCommand);
        historyItem.setListener(this);
        this.historyMenu.addItem(historyItem);
        this.menuCommand = new Command(StringResources.translate("Menu"), 2, 1);
        this.setCommandButton(this.menuCommand, this.historyMenu);
        this.setListener(this);
    }

    public final void paint(Graphics g) {
        // Before each paint, the scroll offset is set to content height minus viewport height so
        // the newest lines stay in view; content 400 and viewport 250 give offset 150.
        this.viewportHeight = this.getX() - Navigator.getCommandBarHeight() - Navigator.getTitleBarHeight();
        this.scrollOffset = this.contentHeight - this.viewportHeight;
        super.paint(g);
    }

  // adds an item above the input field, which always stays last
  private synchronized int addItem(TextItem item) {
     // Removing the input first means a new line never lands below it. The return value is the new
     // item's index, while selectedIndex points at the input.
     super.removeItem(this.inputItem);
     int index = super.addItem(item);
     this.selectedIndex = super.addItem(this.inputItem);
     this.scrollOffset = this.contentHeight - this.viewportHeight;
     return index;
  }

    /**
     * Back returns to the chat list and History opens this conference's history. Any other command
     * is treated as coming from a TextItem, and the screen is rebuilt from it.
     */
    public final void onCommand(Command command, FormItem source) {
        if (command == this.backCommand) {
            this.display.closeMenu();
            this.display.showScreen(this.app.showChatList(), 2);
        } else if (command == this.historyCommand) {
            this.display.closeMenu();
            this.display.showScreen(this.app.showChatHistory(this.conference), 1);
        } else {
            // The text is read before the rebuild, because the same input field is added again and
            // its label is cleared below.
            String text = ((TextItem)source).getText();
            reset();
            String log = this.conference.getLog();
            this.lines = new Vector();
            if (log != "") {
                boolean done = false;

                while (!done) {
                    int newline;
                    if ((newline = log.indexOf("\n")) > -1) {
                        String line = log.substring(0, newline);
                        log = log.substring(newline + 1, log.length());
                        this.lines.addElement(line);
                    } else {
                        done = true;
                    }
                }

                for(int i = 0; i < this.lines.size(); ++i) {
                    this.addItem(new TextItem(this.lines.elementAt(i).toString()));
                }
            }

            // Commands and the History menu are created afresh on every send, so the identity
            // checks above compare against these new objects.
            this.backCommand = new Command("Back", 7, 1);
            this.setCommand(this.backCommand);
            this.historyMenu = new ScrollForm();
            this.historyCommand = new Command("", 4, 1);
            FormItem historyItem;
            (historyItem = new TextItem("History")).setCommand(this.historyCommand);
            historyItem.setListener(this);
            this.historyMenu.addItem(historyItem);
            this.menuCommand = new Command(StringResources.translate("Menu"), 2, 1);
            this.setCommandButton(this.menuCommand, this.historyMenu);
            this.setListener(this);
            this.onEnter();
            // Empty input only rebuilds the screen. Non-empty text is shown as "account : text",
            // sent through the session, and then appended to the log in the same form so later
            // rebuilds show it.
            if (!text.equalsIgnoreCase("")) {
                TextItem sentItem;
                (sentItem = new TextItem(this.accountName + " : " + text)).setTextColor(0);
                this.addItem(sentItem);
                ((TextItem)source).setLabelText("");
                this.onEnter();
                // A one-member conference has its title set back to the recipient's name.
                if (this.conference.getMemberCount() == 1) this.setTitle(this.recipient.getName());
                this.session.sendMessage(text, this.conference);
                this.conference.appendLog(this.accountName + " : " + text);
            }

        }
    }
}
