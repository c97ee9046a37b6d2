/*
 * The MIDlet keeps the application's shared state and builds every screen. startApp registers
 * images, shows a splash canvas, creates the navigator and loads the stored accounts, queuing the
 * auto-login ones in pendingAccounts, which ConnectionManager later drains. The show methods each
 * construct a fresh screen bound to this MIDlet and the navigator and return its form for the
 * caller to display. The account, contact and pending vectors are handed out by reference, so
 * screens and the connection manager change them in place. exit and requestPlatform pass their
 * work to task threads, which reach the navigator and the MIDlet through the static accessors at
 * the bottom.
 */
package com.fentalix.midlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AccountInfo;
import unnamed.AccountStore;
import unnamed.AddContactScreen;
import unnamed.BaseForm;
import unnamed.Buddy;
import unnamed.BuddyListScreen;
import unnamed.ChatHistoryScreen;
import unnamed.ChatListScreen;
import unnamed.Conference;
import unnamed.ConnectionManager;
import unnamed.ConversationScreen;
import unnamed.DebugLog;
import unnamed.CricketNewsScreen;
import unnamed.FriendsScreen;
import unnamed.AccountListScreen;
import unnamed.ImageLoader;
import unnamed.InboxScreen;
import unnamed.LoginScreen;
import unnamed.DatingMenu;
import unnamed.FeedsMenu;
import unnamed.MatrimonyMenu;
import unnamed.HubScreen;
import unnamed.MessageViewer;
import unnamed.Navigator;
import unnamed.DatingProfileScreen;
import unnamed.MatrimonyProfileScreen;
import unnamed.RegistrationScreen;
import unnamed.RingtoneBrowser;
import unnamed.SearchResults;
import unnamed.SearchScreen;
import unnamed.Settings;
import unnamed.SettingsScreen;
import unnamed.VoiceMessageMenu;
import unnamed.VoiceMessageScreen;
import unnamed.WallpaperScreen;
import unnamed.FaqScreen;
import unnamed.AccountForm;
import unnamed.JokeCategoryScreen;

public class MobiYard extends MIDlet{
	
	/**
	 * Set to this in the constructor and read through getSelf, which the task classes use to call
	 * MIDlet methods such as platformRequest.
	 */
	private MobiYard self = null;
	
	/**
	 * Null until the first startApp; that null check is what tells a first start from a resume.
	 */
	private unnamed.Navigator display;
	
	/**
	 * Raised by the connection manager after a successful login and lowered once it has chosen the
	 * buddy list or the account list to show.
	 */
	private boolean loggedIn = false;
	
	/**
	 * Accounts waiting to be logged in; the connection manager removes each one after trying it,
	 * whether or not the login succeeds.
	 */
	private Vector pendingAccounts;
	
	/**
	 * Replaced in startApp by the vector loaded from the account store, so the empty vector made
	 * in the constructor is only seen before the first start.
	 */
	private Vector accounts;
	
	/**
	 * Buddies from all sessions; after a status update it holds online contacts first, then
	 * offline ones.
	 */
	private Vector contactList;
	
	private unnamed.Settings settings = null;
	
	/**
	 * The three advert vectors are filled only through their add methods and read only at element
	 * 0, so a get before the first add throws ArrayIndexOutOfBoundsException.
	 */
	private Vector advertTexts = null;
	
	private Vector advertImages = null;
	
	private Vector advertLinks = null;
	
	/**
	 * Only empty containers and the settings are allocated here; the navigator and the stored
	 * accounts are set up in startApp, which the platform calls after construction.
	 */
	public MobiYard(){
	  self = this;
	  pendingAccounts = new Vector();
	  accounts = new Vector();
	  contactList = new Vector();
	  advertImages = new Vector();
	  advertTexts = new Vector();
	  advertLinks = new Vector();
	  settings = new Settings();
	}
	
    /**
     * Only the debug log is closed here; the navigator is released on the exit path, in
     * DestroyTask.
     */
    protected void destroyApp(boolean unconditional){
      DebugLog.close();
    }
    
    protected void pauseApp(){
      
    }
    
    protected void startApp(){
        // A resume after pauseApp keeps the navigator, its screen and the queued accounts.
        if(display != null){
          return;
        }
        // Maps the keys later passed to ImageLoader.load, such as logo for the splash icon, to
        // resource paths.
        Hashtable images = new Hashtable();
        
        images.put("MobiYardtheme", "images/theme.png");
        images.put("MobiYardbg", "images/mobiyard.png");
        images.put("logo", "images/logo.png");
        images.put("box", "images/box.png");
        images.put("checkedbox", "images/checkedbox.png");
        images.put("preview", "images/preview.jpg");
        
        // Must run before the splash task, whose icon is loaded by the logo key registered above.
        ImageLoader.init(images, 10, null);
        
        // The splash canvas is shown first, and stays while the navigator and saved accounts are
        // set up below.
        new SplashTask(this).run();
        
        Navigator.setMode(2);
        
        // Created only after the splash is current; the showScreen call below then replaces the
        // splash with the login screen.
        display = Navigator.create(Display.getDisplay(this));
        display.setFullScreenMode(true);
        
        
        display.setTab(0);  
        display.setColor(new Integer(0x2a));
        display.setAnimated(false);
        
        accounts = AccountStore.load();
        
		// Only accounts flagged for auto-login are queued; with none queued, the connection
		// manager later shows the account list or the account form instead.
		for (int i = 0; i < accounts.size(); i++) {
		  AccountInfo info = (AccountInfo)accounts.elementAt(i);
	      if(info.isAutoLogin()) {
	        pendingAccounts.addElement(info);
	      }
		}
        
        BaseForm hs = showLoginScreen();
        display.showScreen(hs);
      
      try{
        // Started after the login screen is shown, so that a failure can be reported as a popup on
        // that screen through display.getCurrent(); a failure does not stop startup.
        DebugLog.init();
      }catch(Exception e){
       display.getCurrent().showPopupImage("ERROR " + e.toString(), null); 
       display.getCurrent().showPopupImage("ERROR " + e.getMessage(), null);
      }
    }
    
    /**
     * Like the other show methods, this builds a new screen object on every call and returns its
     * form without displaying it; the caller passes the form to the navigator.
     */
    public final BaseForm showLoginScreen() {
      LoginScreen loginScreen = new LoginScreen(this, display);
      return loginScreen.getForm();
    }
    
    public final BaseForm showHub(){
        HubScreen hub = new HubScreen(this, display);
        return hub.getScreen();
    }
    
    public final BaseForm showMatrimonyMenu(){
        MatrimonyMenu matrimonyMenu = new MatrimonyMenu(this, display);
        return matrimonyMenu.getForm();
    }
    
    public final BaseForm showDatingMenu(){
      DatingMenu datingMenu = new DatingMenu(this, display);
      return datingMenu.getForm();
    }
    
    public final BaseForm showVoiceMessageMenu(){
      VoiceMessageMenu voiceMessageMenu = new VoiceMessageMenu(this, display);
      return voiceMessageMenu.getForm();
    }
    
    public final BaseForm showFeedsMenu(){
      FeedsMenu feedsMenu = new FeedsMenu(this, display);
      return feedsMenu.getForm();
    }
    
    public final BaseForm showSettingsScreen(){
      SettingsScreen settingsScreen = new SettingsScreen(this, display);
      return settingsScreen.getListForm();
    }
    
    public final BaseForm showFaq() {
      FaqScreen faq = new FaqScreen(this, display);
      return faq.build();
    }
    
    /**
     * The ConnectionManager constructor starts its own polling thread and may show the account
     * list or account form itself, so nothing is returned; each call starts another manager, and
     * these take turns logging in by locking the ConnectionManager class.
     */
    public final void openMessenger() {
      new ConnectionManager(this, display);
    }
    
    public final BaseForm showAccountList() {
      AccountListScreen accountList = new AccountListScreen(this, display);
      return accountList.build();
    }
    
    public final BaseForm showAccountForm() {
      AccountForm accountForm = new AccountForm(this, display);
      return accountForm.getScreen();
    }
    
    public final BaseForm showBuddyList() {
      BuddyListScreen listScreen = new BuddyListScreen(this, display);
      return listScreen.getListForm();
    }
    
    public final BaseForm showAddContact(String type) {
      AddContactScreen addContactForm = new AddContactScreen(this, display, type);
      return addContactForm.getForm();
    }
    
    /**
     * The conversation screen is returned as is: unlike the other screens it is its own form.
     */
    public final BaseForm showConversation(Conference conference, String text) {
      ConversationScreen conversationScreen = new ConversationScreen(this, display, conference, text);
      
      return conversationScreen;
    }
    
    public final BaseForm showChatList() {
        ChatListScreen chatScreen = new ChatListScreen(this, display);
        return chatScreen.getScreen();
    }
    
    public final BaseForm showChatHistory(Conference conference) {
        ChatHistoryScreen chatHistory = new ChatHistoryScreen(this, display, conference);
        return chatHistory.getForm();
    }
    
    public final BaseForm showMatrimonyProfile(String userId) {
        MatrimonyProfileScreen profileScreen = new MatrimonyProfileScreen(this, display, userId);
        return profileScreen.getForm();
    }
    
    public final BaseForm showSearchScreen() {
        SearchScreen searchScreen = new SearchScreen(this, display);
        return searchScreen.getScreen();
    }
    
    public final BaseForm showSearchResults() {
        return new SearchResults(this, display).getScreen();
    }
    
    public final BaseForm showDatingProfile(String userId) {
        DatingProfileScreen profile = new DatingProfileScreen(this, display, userId);
        return profile.getForm();
    }
    
    public final BaseForm showVoiceMessageScreen(){
        VoiceMessageScreen voiceMessage = new VoiceMessageScreen(this, display);
        return voiceMessage.getForm();
    }
    
    public final BaseForm showFriendsScreen(String message, boolean voice, String extension, byte[] audioData,
                                 BaseForm previousScreen) {
        FriendsScreen friendsScreen = 
            new FriendsScreen(this, display, message, voice, extension, audioData, previousScreen);
        
        return friendsScreen.getScreen();
    }
    
    public final BaseForm showInbox() {
        InboxScreen inbox = new InboxScreen(this, display);
        return inbox.getForm();
    }
    
    public final BaseForm showMessageViewer(String id, Vector vector, BaseForm updatee) {
      MessageViewer messageViewer = new MessageViewer(this, display, id, vector, updatee);
      return messageViewer.getForm();
    }
    
    public final Form showRegistrationScreen() {
      return new RegistrationScreen(this, display).getForm();
    }
    
    public final BaseForm showCricketNews() {
      return new CricketNewsScreen(this, display).getForm();
    }
    
    public final BaseForm showJokeScreen() {
      
      return new unnamed.JokeScreen(this, display).getForm();
    }
       
    public final BaseForm showJokeCategoryScreen() {
      return new JokeCategoryScreen(this, display).getScreen();
    }
    
    public final BaseForm showRingtoneBrowser() {
      return new RingtoneBrowser(this, display).getForm();
    }
    
    public final BaseForm showWallpaperScreen() {
      return new WallpaperScreen(this, display).getForm();
    }
    
    /**
     * The task closes the log, releases the display and ends the MIDlet.
     */
    public final void exit(){
        // The work runs on a separate thread, so exit returns to its caller before the MIDlet is
        // destroyed.
        DestroyTask destroyTask = new DestroyTask(this);
        Thread t = new Thread(destroyTask);
        t.start();
    }
    
    /**
     * Returns the live vector, so callers that add or remove elements change the stored list
     * directly.
     */
    public final Vector getAccounts() {
      return accounts;
    }
    
    /**
     * Adds the account, or puts it in the place of an equal one already stored, so that the list
     * holds the account that is logged in next.
     */
    public final void addAccount(AccountInfo p) {
      // contains and indexOf both go through AccountInfo.equals, so the replaced slot is the first
      // equal account.
      if(!accounts.contains(p)){
        accounts.addElement(p);
      }else{
        accounts.setElementAt(p, accounts.indexOf(p));
      }
    }
    
    /**
     * Scans in order and returns the first account whose username matches ignoring case, or null
     * when none does; with accounts Bob and alice, findAccount("BOB") returns Bob.
     */
    public final AccountInfo findAccount(String username) {
      AccountInfo returnValue = null;
      
      for (int i = 0; i < accounts.size(); i++) {
        AccountInfo info = (AccountInfo)accounts.elementAt(i);
        if (info.getUsername().equalsIgnoreCase(username)) {
          returnValue = info;
          break;
        }
      }
      return returnValue;
    }
    
    public final void removeAccount(AccountInfo p) {
      accounts.removeElement(p);
    }
    
    public final Vector getContactList() {
      return contactList;
    }
    
    /**
     * A contact counts as a duplicate when both its name and its account name match a listed one,
     * ignoring case; the first copy is kept. The log line is written before the check, so
     * duplicates are logged too, and an exception from a contact's getters is printed and leaves
     * the list unchanged.
     */
    public final void addContact(Buddy data) {
        try{
            boolean hasContact = false;
            DebugLog.logFrom(getClass(), new StringBuffer()
                .append("[CONTACT ADD] ")
                .append(data.getName())
                .append(" | [STATUS] ")
                .append(data.getStatus()).toString());
            
            if (contactList.size() > 0) {
                for (int i = 0; i < contactList.size(); i++) {
                    Buddy buddy = (Buddy)contactList.elementAt(i);
                    if (data.getName().equalsIgnoreCase(buddy.getName())) {
                        if (data.getAccountName().equalsIgnoreCase(buddy.getAccountName())) {
                            hasContact = true;
                        }
                    }
                }
            }
            
            if (hasContact == false) {
                contactList.addElement(data);
            }
        }catch(Exception e){
            e.printStackTrace();
        }//End method addContact.
    }
    
    /**
     * Adds the elements of the given list that the contact list does not hold yet.
     * @param list
     */
    private void addMissingContacts(Vector list){
      for(int i = 0; i < list.size(); i++){
        // contains uses Buddy.equals, so an element equal to one already listed is skipped,
        // including a repeat within the given list itself.
        if(!contactList.contains(list.elementAt(i))){
          contactList.addElement(list.elementAt(i));
        }
      }
    }
    
    /**
     * Removes contact from contact list by contact id
     * @param id - contact id
     */
    public final void removeContactById(String id){
      // Removes every contact whose account name equals the id, ignoring case; the i-- step makes
      // the element shifted into slot i get checked too. Example: with [a, a, b] and id a, slot 0
      // is removed twice and b stays.
      for(int i = 0; i < contactList.size(); i++){
        Buddy buddy = (Buddy)contactList.elementAt(i);
        if(buddy.getAccountName().equalsIgnoreCase(id)){
          contactList.removeElementAt(i);
          i--;
        }
      }
    }
    
    public final void removeContact(Buddy data) {
      contactList.removeElement(data);
    }
    
    /**
     * Sets the new status on each listed contact equal to data, then rebuilds the list with online
     * contacts before offline ones, each group keeping its previous order. Example: A (kind 0,
     * status -1), B (kind 2, status 1) and C (kind 3, status 0) give online [B, C] and offline
     * [A], so the list becomes B, C, A.
     */
    public final void updateContactStatus(Buddy data, int status){
        DebugLog.logFrom(getClass(), new StringBuffer()
            .append("[CONTACT STATUS CHANGE] ")
            .append(data.getName())
            .append(" | [STATUS] ")
            .append(status).toString());
        
        Vector online = new Vector();
        Vector offline = new Vector();
        Buddy buddy;
        for(int i = 0; i < contactList.size(); i++){
          buddy = (Buddy)contactList.elementAt(i);
          if(buddy.equals(data)){
            buddy.setStatus(status);
          }
          
          // Contacts of group types not listed here are left out of the rebuilt list.
          switch (buddy.getSession().getKind()) {
            case 0:
                if(buddy.getStatus() == -1){
                  offline.addElement(buddy);
                }else{
                  online.addElement(buddy);
                }
                break;
            // For session kind 2 a status of 0 counts as offline, while kinds 0 and 3 treat -1 as
            // offline.
            case 2:
                if(buddy.getStatus() == 0){
                  offline.addElement(buddy);
                }else{
                  online.addElement(buddy);
                }
                break;
            case 3:
                if(buddy.getStatus() == -1){
                  offline.addElement(buddy);
                }else{
                  online.addElement(buddy);
                }
                break;
          }
        }
        // The list is emptied before refilling, and addMissingContacts also drops any repeat
        // within the online or offline group.
        contactList.removeAllElements();
        addMissingContacts(online);
        addMissingContacts(offline);
    }
    
    public final boolean isLoggedIn() {
        return loggedIn;
    }
    
    public final void setLoggedIn(boolean showMessages) {
      loggedIn = showMessages;
    }
    
    public final Vector getPendingAccounts() {
     return pendingAccounts;
    }
    
    /**
     * Appended without a duplicate check; the connection manager picks it up on a later pass of
     * its loop.
     */
    public final void addPendingAccount(AccountInfo accountInfo) {
      pendingAccounts.addElement(accountInfo);
    }

    /**
     * Checks for available contacts.
     * @param buddy - contact (buddy) for checking.
     * @return true if contact exists in contact list otherwise false.
     */
    public final boolean hasContact(Buddy buddy){
        boolean hasContact = false;
        
        //Check for available contact.  
        if(contactList.contains(buddy)){
            hasContact = true; 
        }
        
        return hasContact;
    }//End method hasContact.
    
    /**
     * The same Settings object serves the whole run; UpdateTask, for one, reads it to choose
     * dating or matrimony mode.
     */
    public final unnamed.Settings getSettings() {
      return settings;
    }
    
    public final Image getAdvertImage(int index) {
      return (Image)advertImages.elementAt(0);
    }
    
    public final void addAdvertImage(Image image) {
      advertImages.addElement(image);
    }
    
    /**
     * Always returns the first advert text; the index is not used.
     */
    public final String getAdvertText(int index) {
      return (advertTexts.elementAt(0)).toString();
    }
    
    public final void addAdvertText(String text) {
      advertTexts.addElement(text);
    }
    
    /**
     * Always returns the first advert link; the index is not used.
     */
    public final String getAdvertLink(int index) {
      return (advertLinks.elementAt(0)).toString();
    }
    
    public final void addAdvertLink(String link) {
      advertLinks.addElement(link);
    }
    
    /**
     * PlatformRequestTask calls platformRequest and resumeRequest on a new thread; this catch only
     * covers creating and starting that thread, and errors from the request itself appear as a
     * popup from the task.
     */
    public final void requestPlatform(String url) {
      try {
        PlatformRequestTask platformRequest = new PlatformRequestTask(this, url);
        new Thread(platformRequest).start();
      } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * These static accessors let the task classes in this package reach the private self and
     * display fields.
     */
    static MobiYard getSelf(MobiYard midlet) {
      return midlet.self;
    }
    
    static Navigator getDisplay(MobiYard midlet) {
      return midlet.display;
    }
    
}
