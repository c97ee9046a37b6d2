package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * Logs in queued accounts on a background thread, shows the buddy list once a login succeeds, and
 * relays protocol events to the MIDlet and the current screen.
 */
public final class ConnectionManager implements Runnable{
	private MobiYard midlet = null;
		
	private Navigator screen = null;
	
	private BaseForm waitForm = null;
	
	private Vector pendingAccounts = null;
	
	private Vector contacts = null;
	
	private Hashtable accountStatus = null;
	
	public ConnectionManager(MobiYard midlet, Navigator screen){
		this.midlet = midlet;
		this.screen = screen;
		this.waitForm = new BaseForm();
		this.waitForm.setTitle("Connecting..");
		
		TextItem textItem = new TextItem();
        waitForm.addItem(textItem);
        
		accountStatus = new Hashtable();
		
		TextItem loading = new TextItem("Please wait ...");
		waitForm.addItem(loading);
		
        pendingAccounts = midlet.getPendingAccounts();
	
        // With nothing queued, the manager shows the account list if accounts exist and the account
        // form otherwise, but the polling thread still starts.
        if (pendingAccounts.size() == 0) {
          contacts = midlet.getAccounts();
          
          if(contacts.size() > 0) {
            screen.showScreen(midlet.showAccountList(), 1);
          }else{
            screen.showScreen(midlet.showAccountForm(), 1);
          }
        }

		Thread thread = new Thread(this);
        thread.start();
  }

	
	/**
	 * Logs in the pending accounts and shows the buddy list once a login
	 * has succeeded.
	 */
	public final void run(){		
		// Polls without end; any exception resets the logged-in and connecting state and the loop
		// goes on.
		for(;;) {
			try {
				this.pendingAccounts = this.midlet.getPendingAccounts();
				
				// one manager logs in at a time: each opening of the messenger starts another
				synchronized (ConnectionManager.class) { if(this.pendingAccounts.size() > 0){
					for (int i = 0; i < pendingAccounts.size(); i++){						
						AccountInfo account = (AccountInfo) pendingAccounts.elementAt(i);
						DebugLog.logFrom(getClass(), 
								new StringBuffer()
							.append("Logging in user: ").append(account.getUsername())
							.toString());
																		
						if(!account.isConnected()){
							loginAccount(account);
							if(account.isConnected()) {
								midlet.setLoggedIn(true);
								// Removing the entry at i while the loop index still advances
								// skips the account that slides into slot i; it is picked up on a
								// later pass.
								this.pendingAccounts.removeElementAt(i);
							}else{
								this.pendingAccounts.removeElementAt(i);
								this.screen.setBusy(false);
								midlet.setLoggedIn(false);
								this.screen.setBusy(false);
								this.screen.getCurrent().showPopupImage
								(new StringBuffer(String.valueOf(account.getUsername())).append(" is not connected..!! Try again later...!!")
								.toString(), null);
							}
						}else{
							this.pendingAccounts.removeElementAt(i);
							this.screen.setBusy(false);
							midlet.setLoggedIn(false);
							this.screen.setBusy(false);
							this.screen.getCurrent().showPopupImage(new StringBuffer(String.valueOf(account.getUsername()))
							.append(" already connected..!!")
							.toString() , null);
						}
					}
				} }
				
				if (midlet.isLoggedIn()) {
					// The one-second wait gives the session time to report contacts before
					// choosing between the buddy list and the account list.
					Thread.sleep(1000);
					
					try{
						if(midlet.getContactList().size() > 0) {
							this.screen.showScreen(midlet.showBuddyList(), 0);   
							midlet.setLoggedIn(false);
							this.screen.setBusy(false);
						} else {
							midlet.setLoggedIn(false);
							this.screen.setBusy(false);
							
							DebugLog.logFrom(getClass(), "Contacts not fetched after sleep");
							this.screen.showScreen(midlet.showAccountList(), 0);
						}
					}catch(Exception e){
						 DebugLog.logFrom(getClass(), e.getMessage());
					}					
				}
				
				try{
    			Thread.sleep(1000);
    		}catch(InterruptedException interruptedException){
    			System.out.println(interruptedException.getMessage());
    		}
    		
    		// An open tooltip is left up for about two more seconds and then hidden.
    		if (screen.getCurrent().isTooltipShown()) {
    			try{
    				Thread.sleep(2000);
    			}catch(InterruptedException interruptedException){
    				System.out.println(interruptedException.getMessage());
    			}
    			
    			screen.getCurrent().hideTooltip(false);
    		}
			}catch (Exception e) {
				DebugLog.logFrom(getClass(), e.getMessage());
				midlet.setLoggedIn(false);
				screen.setBusy(false);
				continue;
			}
		}
	}
	
	/**
	 * Initializes sub-protocol specific handler and opens session
	 * @param account
	 */
	private ContactService loginAccount(AccountInfo account) {		
		try {		  
		  JabberSession jabber;
        // Protocol 0 falls through to the shared return below, while 2 and 3 return early; any
        // other value, or a failure, returns null and leaves the account unconnected.
        switch (account.getProtocol()) {
          
          case 0:
              jabber = new JabberSession(this);
              account.setConnected(jabber.openSession(account));
              account.setContactService(jabber);
              
              break;
              
          case 3:
              YahooSession yahoo = new YahooSession(this);
              account.setConnected(yahoo.login(account));
              account.setContactService(yahoo);
              
              return yahoo;
              
          case 2:
              MsnSession msn = new MsnSession(this);
              account.setConnected(msn.openSession(account));
              account.setContactService(msn);
              return msn;
              
          default:
              return null;
        }
        
        return jabber;
			
		} catch (Exception e) {
			DebugLog.logFrom(getClass(), e.getMessage());
			return null;
		}
	}
	

	/**
	 * Adds contact to the list of contacts
	 * @param buddy - contact 
	 */
	public final void addContact(Buddy buddy) {
		midlet.addContact(buddy);
	}

	/**
	 * Removes contact from list of contacts.
	 * @param buddy - contact
	 */
	public final void removeContact(Buddy buddy) {
		midlet.removeContact(buddy);
		
		// The title is compared by reference, so this matches only when the screen uses that exact
		// string constant.
		if(screen.getCurrent().getTitle() == "Buddy List"){
			screen.showScreen(midlet.showBuddyList(), 0);
		}
	}

	/**
	 * Used by sub-protocol classes for handling incoming message.
	 * @param message
	 */
	public final void onMessageReceived(Conference conference, Buddy contact, String message) {
		DebugLog.logFrom(getClass(),
		new StringBuffer().append("[MESSAGE - RECEIVED] ")
		.append(": ").append(message).toString());
		      try{
          // Vibration and the backlight flash follow AppConfig.vibrateAlert, the sound
          // AppConfig.voiceAlert.
          if(AppConfig.vibrateAlert){
            Display.getDisplay(midlet).vibrate(100);
          }
          
          if(AppConfig.vibrateAlert){
            Display.getDisplay(midlet).flashBacklight(500);
          }
          
          if(AppConfig.voiceAlert){
            AlertType.INFO.playSound(Display.getDisplay(midlet));
          }
        }catch(Exception e){
          e.printStackTrace();
        }      
		
		String fadeText;
		String text;
		
		String messageText = message;
		
		fadeText = messageText;
		
		int startIndex = 0;
		int endIndex = messageText.length();
		
		// Strip an enclosing <FADE ...> tag.
		if(fadeText.indexOf("<FADE") > -1){
			// Keeps the text between the first '>' and the closing tag, or up to the end when
			// there is no closing tag. Example: "<FADE x>hi</FADE>" becomes "hi".
			startIndex = fadeText.indexOf('>');
			startIndex++;
			endIndex = fadeText.length();
			
			if(fadeText.indexOf("</FADE>") > -1){
				endIndex = fadeText.indexOf("</FADE>");
			}
			
			fadeText = fadeText.substring(startIndex, endIndex);
		}
		
		// Strip an enclosing <font ...> tag.
		if(fadeText.indexOf("<font") > -1){
			startIndex = fadeText.indexOf('>');
			startIndex++;
			endIndex = fadeText.length();
			
			if(fadeText.indexOf("</font>") > -1){
				endIndex = fadeText.indexOf("</font>");
			}
			
			fadeText = fadeText.substring(startIndex, endIndex);
		}
		
		text = fadeText;
			
			// Messages from buddies not in the contact list are dropped; while input is locked,
			// the message goes to the conference log instead of a new screen.
			if(midlet.hasContact(contact)){
				if(!Navigator.editing) {
					screen.showScreen(midlet.showConversation(conference, text), 0);
					screen.getCurrent().setTitle(contact.getName());
				}else{
					conference.appendLog(new StringBuffer()
					.append(contact.getName())
					.append(" : ")
					.append(text)
					.toString());
				}
			}
	}

	/**
	 * Shows a small tooltip to let user know whe his friends is writing a message.
	 * @param contact
	 */
	public final void onTyping(Buddy contact) {
		if(!Navigator.editing){
			if(midlet.hasContact(contact)){
					this.screen.getCurrent().showTooltip(new StringBuffer()
						.append(contact.getName())
						.append(" is typing")
						.toString());
					this.screen.repaint();
				}
			}
	}

	/**
	 * Updates status of contact to "online".
	 * @param contact
	 */
	public final void onContactOnline(Buddy contact) {
		try{
			midlet.updateContactStatus(contact, 0);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (screen.getCurrent().getTitle() == "Buddy List") {
			screen.showScreen(midlet.showBuddyList(), 0);
		}
	}

	/**
	 * Updates status of contact to "offline".
	 * @param contact
	 */
	public final void onContactOffline(Buddy contact) {
		try{
			midlet.updateContactStatus(contact, -1);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (screen.getCurrent().getTitle() == "Buddy List") {
			screen.showScreen(midlet.showBuddyList(), 0);
		}
	}

	/**
	 * Update status of contact to specified type.
	 * @param contact
	 * @param status
	 */
	public final void onStatusChange(Buddy contact, int status) {
		try{
			midlet.updateContactStatus(contact, status);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			// Only this handler checks that the current screen is non-null, and the tooltip below
			// still assumes a current screen.
			if (screen.getCurrent() != null && screen.getCurrent().getTitle() == "Buddy List") {
				screen.showScreen(midlet.showBuddyList(), 0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Status 3 is announced as the contact leaving the list.
		if(status == 3){
			screen.getCurrent().showTooltip(new StringBuffer()
			.append(contact.getName())
			.append(" is no more in list..!!!")
			.toString());
		}
	}
	
	/**
	 * Sets handler for current account.
	 * @param account - current account
	 * @param handler 
	 */
	public final void setHandler(AccountInfo account, ContactService handler){
		accountStatus.put(account, handler);
	}
	
	/**
	 * Gets handler for current account.
	 * @param account - current account
	 * @return handler
	 */
	public final ContactService getHandler(AccountInfo account){
		return (ContactService) accountStatus.get(account);
	}
}
