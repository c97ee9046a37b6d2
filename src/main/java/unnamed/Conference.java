package unnamed;

import java.util.Vector;

public final class Conference {
	private String name;
	private Vector members;
	private String log = "";
	private ContactService format;

	/**
	 * A new conference always takes its name and format from the first buddy, so only the first
	 * branch can run here.
	 */
	public Conference(Buddy b) {
		this.name = "";
		this.members = new Vector();
		new Vector();
		Buddy buddy = b;
		Conference thisThread = this;
		if ((this.name == "") && (thisThread.format == null)) {
			thisThread.name = buddy.getId();
			thisThread.format = buddy.getGroup();
			thisThread.members.addElement(buddy);
		} else if ((thisThread.name.equalsIgnoreCase(buddy.getId())) && (thisThread.format.equals(buddy.getGroup())))
			thisThread.members.addElement(buddy);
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

	public final ContactService getFormat() {
		return this.format;
	}

	public final String getName() {
		return this.name;
	}

	public final String getLog() {
		return this.log;
	}

	/**
	 * Each call adds one line, so the log grows without bound for the conference's life.
	 */
	public final void appendLog(String text) {
		this.log = new StringBuffer(String.valueOf(this.log)).append(text).append("\n").toString();
	}
}
