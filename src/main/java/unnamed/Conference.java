/*
 * Groups buddies that share an account name and session into a conference and keeps a running text
 * log for it. The constructor takes the name, the session and the first member from one buddy. The
 * getters then expose them, and appendLog grows the log by one line per call.
 */
package unnamed;

import java.util.Vector;

public final class Conference {
	private String name;
	/**
	 * Holds Buddy objects in the order they were added; getMembers returns this same Vector, so a
	 * caller that changes it changes the conference.
	 */
	private Vector members;
	private String log = "";
	private ContactService session;

	/**
	 * A new conference always takes its name and session from the first buddy, so only the first
	 * branch can run here.
	 */
	public Conference(Buddy buddy) {
		this.name = "";
		this.members = new Vector();
		if ((this.name == "") && (this.session == null)) {
			this.name = buddy.getAccountName();
			this.session = buddy.getSession();
			this.members.addElement(buddy);
		} else if ((this.name.equalsIgnoreCase(buddy.getAccountName())) && (this.session.equals(buddy.getSession())))
			this.members.addElement(buddy);
		else
			System.out.println("Conference perameter mismatch...!!!");
	}

	public final int getMemberCount() {
		return this.members.size();
	}

	public final Vector getMembers() {
		return this.members;
	}

	public final boolean hasMember(Buddy b) {
		return this.members.contains(b);
	}

	public final ContactService getSession() {
		return this.session;
	}

	public final String getName() {
		return this.name;
	}

	public final String getLog() {
		return this.log;
	}

	public final void appendLog(String text) {
		// Each call adds the text and then a newline, so appending "hi" and then "yo" to an empty
		// log gives "hi\nyo\n".
		this.log = new StringBuffer(String.valueOf(this.log)).append(text).append("\n").toString();
	}
}
