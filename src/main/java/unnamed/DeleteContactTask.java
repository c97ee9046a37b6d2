/*
 * Deletes one contact on a worker thread. It looks up the contact's server id, asks the server to
 * drop the friendship for the current user, then removes the buddy locally and returns to the
 * buddy list with a popup.
 */
package unnamed;

final class DeleteContactTask
        implements Runnable {

    DeleteContactTask(BuddyListScreen buddylistscreen, String s, ContactService contactservice, Buddy buddy) {
        owner = buddylistscreen;
        contactId = s;
        contactList = contactservice;
        contactItem = buddy;
    }

    public final void run() {
        try {
            String s = (new StringBuffer()).append(AppConfig.getIdUrl).append(contactId).toString();
            System.out.println((new StringBuffer()).append("id URL ").append(s).toString());
            String s1 = SyncMlHttp.postText(s, "");
            System.out.println((new StringBuffer()).append("Remove result : ").append(s1).toString());
            // An empty lookup reply skips the server-side delete, but the local removal below
            // still runs.
            if (!s1.equalsIgnoreCase("")) {
                String s2 = XmlUtil.getTagContent(s1, "id");
                String s3 = (new StringBuffer()).append(AppConfig.deleteFriendUrl).append(BuddyListScreen.getMidlet(owner).getSettings().getUserId()).append("&friendid=").append(s2).toString();
                SyncMlHttp.postText(s3, "");
            }
            // Local removal runs whether or not the server delete was sent.
            contactList.removeBuddy(contactItem);
            BuddyListScreen.getMidlet(owner).removeContact(contactItem);
            BuddyListScreen.getNavigator(owner).showScreen(BuddyListScreen.getMidlet(owner).showBuddyList(), 0);
            BuddyListScreen.getNavigator(owner).getCurrent().showPopupImage("Contact deleted...!!", null);
        } catch (Exception exception) {
            BuddyListScreen.getNavigator(owner).getCurrent().showPopupImage("Contact not removed..!!", null);
        }
    }

    private BuddyListScreen owner;
    private final String contactId;
    private final ContactService contactList;
    private final Buddy contactItem;
}
