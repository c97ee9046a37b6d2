/*
 * Base class for one messaging service that runs as a Runnable on its own thread. Subclasses
 * supply run, logout, conference creation, buddy adding and removal, and message sending. The base
 * keeps the conferences in items and the buddies in entries, and offers lookups over both. The
 * constructor creates the thread but does not start it, so the caller or a subclass must start it.
 */
package unnamed;

import java.util.Vector;

public abstract class ContactService implements Runnable {

    protected byte state;

    /**
     * Conference list; created empty in the constructor, so findConference always has a vector to
     * scan unless a subclass replaces it.
     */
    protected Vector items;

    /**
     * Buddy list; null until a subclass assigns it, and findBuddy returns null while it is null.
     */
    protected Vector entries;

    protected ConnectionManager owner;

    protected byte kind;

    protected AccountInfo current;

    protected Thread thread;

    public ContactService(ConnectionManager owner) {
        this.owner = owner;
        items = new Vector();
        // The thread wraps this object, so starting it calls the subclass's run.
        thread = new Thread(this);
    }

    public abstract void logout(AccountInfo account);

    public final AccountInfo getAccount() {
        return current;
    }

    public Vector getConferences() {
        return items;
    }

    /**
     * Returns the first conference, in list order, whose hasMember accepts the buddy, or null if
     * none does.
     */
    public final Conference findConference(Buddy entry) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (((Conference) items.elementAt(i))
                        .hasMember(entry)) {
                    return (Conference) items.elementAt(i);
                }
            }
        } else {
            return null;
        }
        return null;
    }

    public abstract Conference createConference(
            Buddy buddy);

    public Vector getBuddies() {
        return entries;
    }

    public final Buddy findBuddy(String name) {
        if (entries == null) {
            return null;
        }
        for (int i = 0; i < entries.size(); i++) {
            // Names are compared case-insensitively by lowercasing both sides, so "John" matches
            // "john"; the name argument must not be null.
            if (((Buddy) entries.elementAt(i)).getName()
                    .toLowerCase().compareTo(name.toLowerCase()) == 0) {
                return (Buddy) entries.elementAt(i);
            }
        }
        return null;
    }

    public abstract void addBuddy(Buddy buddy);

    public abstract void sendMessage(String text,
            Conference conference);

    public final byte getKind() {
        return kind;
    }

    public abstract boolean removeBuddy(Buddy buddy);

    public abstract void run();
}
