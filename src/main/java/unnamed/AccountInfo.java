package unnamed;

/**
 * A messenger account: login, protocol (0 Jabber, 2 MSN, 3 Yahoo), server, options and, once
 * logged in, its session. Two accounts are equal when their usernames (ignoring case) and
 * protocols match.
 */
public final class AccountInfo {
	private String username;
	private String password;
	private byte protocol;
	// null and 0 let the session use its protocol's default server
	private String host = null;
	private int port = 0;
	private boolean secure;
	private boolean autoLogin;
	private boolean connected = false;
	private ContactService contactService = null;

	/**
	 * Uses the protocol's default server: no host, port 0 and not secure.
	 */
	public AccountInfo(String username, String password, byte protocol, boolean autoLogin) {
		this(username, password, protocol, null, 0, false, autoLogin);
	}

	public AccountInfo(String username, String password, byte protocol, String host, int port, boolean secure,
			boolean autoLogin) {
		this.username = username;
		this.password = password;
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.secure = secure;
		this.autoLogin = autoLogin;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public byte getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isSecure() {
		return secure;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	/**
	 * Records whether the last login succeeded.
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setContactService(ContactService contactService) {
		this.contactService = contactService;
	}

	public ContactService getContactService() {
		return contactService;
	}

	/**
	 * Only the username (case ignored) and the protocol count. The password, server and session do
	 * not, so an account with an edited password still matches its stored record. Throws
	 * NullPointerException when the other account's username is null.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AccountInfo)) {
			return false;
		}
		AccountInfo other = (AccountInfo) obj;
		return other.protocol == protocol && other.username.equalsIgnoreCase(username);
	}

	/**
	 * Lowercasing first gives usernames that differ only in case the same hash, as equals needs.
	 * For example, "Bob" with protocol 2 hashes to "bob".hashCode() * 31 + 2.
	 */
	public int hashCode() {
		return username.toLowerCase().hashCode() * 31 + protocol;
	}
}
