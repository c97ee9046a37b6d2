/*
 * Scans the app's accounts for one that uses protocol 0, has a host equal to AppConfig.host
 * ignoring case, and is connected, stopping at the first match. With a match, it shows the
 * add-contact screen for the owner's userId. Otherwise it shows a notice, sleeps this worker
 * thread for 7000 ms and opens the messenger. Any exception, including a null account list, is
 * caught and printed.
 */
package unnamed;

import java.util.Vector;

/**
 * Opens the profile screen when a matching active account exists, otherwise
 * redirects to the messenger.
 */
final class RedirectTask implements Runnable {

    private DatingProfileScreen owner;

    RedirectTask(DatingProfileScreen owner) {
        this.owner = owner;
    }

    public final void run() {

        try {
            owner.display.closeMenu();
            owner.display.setBusy(true);
        	boolean isYmAccount = false;
            Vector contacts = owner.app.getAccounts();
            for (int i = 0; i < contacts.size(); i++) {
            	AccountInfo contact = null;
                contact = (AccountInfo) contacts
                        .elementAt(i);
                if (contact.getProtocol() == 0) {
                    if (contact.getHost().equalsIgnoreCase(
                            AppConfig.host)) {
                        if (contact.isConnected()) {
                        	isYmAccount=true;
                            break;
                        }
                    }
                }
            }
            // Busy is cleared before branching and set again only in the redirect branch, where it
            // stays on through the wait.
            owner.display.setBusy(false);
            if(isYmAccount){
            	owner.display.showScreen(owner.app
                        .showAddContact(owner.userId),
                        1);
            }else{
            owner.display.setBusy(true);
            owner.display
            .getCurrent()
            .showPopupImage(
                    "Redirecting to messenger..!! Please wait..!!",
                    null);
            // Blocks only this task's thread for 7 seconds between showing the notice and opening
            // the messenger.
            Thread.sleep(7000);
            owner.display.setBusy(false);
            owner.app.openMessenger();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
