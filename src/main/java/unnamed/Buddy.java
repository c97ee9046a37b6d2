/*
 * Holds one contact: a name, the account name it belongs to and the ContactService that owns it,
 * all fixed at construction. The status, icon and screen name can also be changed later through
 * setters. The three-argument constructor starts with status 0 and null icon and screen name.
 */
package unnamed;

/**
 * Representation of a buddy.
 */
public class Buddy {

    private String accountName;

    /**
     * Owning service; ContactService.findBuddy and findConference search only that service's own
     * lists, so a buddy is tied to one service.
     */
    private ContactService session;

    private String name;

    private String screenName;

    private String icon;

    /**
     * Plain int code, not checked here; setStatus accepts any value.
     */
    private int status;

    public Buddy(String name,
            String accountName,
            ContactService session,
            int status,
            String icon,
            String screenName) {
        this.name = name;
        this.accountName = accountName;
        this.session = session;
        this.status = status;
        this.icon = icon;
        this.screenName = screenName;
    }

    public Buddy(String name,
            String accountName,
            ContactService session) {
        // Convenience form with status 0 and no icon or screen name.
        this(name, accountName, session, 0, null, null);
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public final String getName() {
        return name;
    }

    public final String getAccountName() {
        return accountName;
    }

    public final String getScreenName() {
        return screenName;
    }

    public final String getIcon() {
        return icon;
    }

    public final int getStatus() {
        return this.status;
    }

    public final ContactService getSession() {
        return session;
    }

}
