package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the messenger accounts in the record store "accounts", one record per account, in the
 * order they were first saved.
 */
public final class AccountStore {
	private static final String STORE_NAME = "accounts";

	/**
	 * Returns the stored accounts (AccountInfo), empty when there are none or the store cannot be
	 * read.
	 */
	public static synchronized Vector load() {
		Vector accounts = new Vector();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STORE_NAME, true);
			// Record ids start at 1 and are not reused, so deleted accounts leave gaps below
			// getNextRecordID. record() turns each gap into null.
			for (int id = 1; id < rs.getNextRecordID(); id++) {
				byte[] record = record(rs, id);
				if (record != null) {
					accounts.addElement(read(record));
				}
			}
		} catch (Exception e) {
			// A failure stops the loop. A corrupt record therefore hides itself and every later
			// one, while the accounts read before it are still returned.
			DebugLog.logFrom(AccountStore.class, "accounts not loaded: " + e);
		} finally {
			close(rs);
		}
		return accounts;
	}

	/**
	 * Stores the account, replacing the record of an equal account (same username and protocol).
	 */
	public static synchronized void save(AccountInfo account) {
		RecordStore rs = null;
		try {
			// Serialized before the store is opened. A null username or password makes writeUTF
			// throw, and the account is then only logged as not saved.
			byte[] data = write(account);
			rs = RecordStore.openRecordStore(STORE_NAME, true);
			for (int id = 1; id < rs.getNextRecordID(); id++) {
				byte[] record = record(rs, id);
				// Matched by username and protocol only, so a changed password or server
				// overwrites the old record in place and keeps its position.
				if (record != null && read(record).equals(account)) {
					rs.setRecord(id, data, 0, data.length);
					return;
				}
			}
			rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
			DebugLog.logFrom(AccountStore.class, "account not saved: " + e);
		} finally {
			close(rs);
		}
	}

	/**
	 * Returns the record, or null for an id whose record was deleted.
	 */
	private static byte[] record(RecordStore rs, int id) throws RecordStoreException {
		try {
			return rs.getRecord(id);
		} catch (InvalidRecordIDException e) {
			return null;
		}
	}

	/**
	 * The field order must stay the same as in write, because existing records are read by
	 * position.
	 */
	private static AccountInfo read(byte[] record) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		String username = in.readUTF();
		String password = in.readUTF();
		byte protocol = in.readByte();
		String host = in.readUTF();
		int port = in.readInt();
		boolean secure = in.readBoolean();
		boolean autoLogin = in.readBoolean();
		return new AccountInfo(username, password, protocol, host.length() == 0 ? null : host, port, secure, autoLogin);
	}

	private static byte[] write(AccountInfo account) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(account.getUsername());
		out.writeUTF(account.getPassword());
		out.writeByte(account.getProtocol());
		// writeUTF cannot take null, so no host is stored as an empty string and read back as
		// null.
		out.writeUTF(account.getHost() == null ? "" : account.getHost());
		out.writeInt(account.getPort());
		out.writeBoolean(account.isSecure());
		out.writeBoolean(account.isAutoLogin());
		return bytes.toByteArray();
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
	}
}
