package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads back the login that LoginScreen.savePreference keeps in the record store
 * AppConfig.loginStoreName (records 1 id, 2 username, 3 password, 4 remember flag, 5 pin).
 */
public final class SavedSettings {

	/**
	 * Only lists the stores, so unlike opening it never creates the store.
	 */
	public static boolean exists() {
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			if (stores[i].equals(AppConfig.loginStoreName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns remember_me, username, password and pinnumber as Strings, "" for a missing record.
	 */
	public static Hashtable load() {
		Hashtable data = new Hashtable();
		String[] keys = {"username", "password", "remember_me", "pinnumber"};
		RecordStore rs = null;
		try {
			// false: a missing store throws instead of being created, and then every key gets "".
			rs = RecordStore.openRecordStore(AppConfig.loginStoreName, false);
			for (int i = 0; i < keys.length; i++) {
				String value = "";
				try {
					// Record 1 holds the id and is not read, so key i sits in record i + 2:
					// username 2, password 3, remember_me 4, pinnumber 5.
					byte[] record = rs.getRecord(i + 2);
					if (record != null) {
						// Decoded with the platform's default encoding.
						value = new String(record);
					}
				} catch (RecordStoreException e) {
					// the record was never written
				}
				data.put(keys[i], value);
			}
		} catch (RecordStoreException e) {
			for (int i = 0; i < keys.length; i++) {
				data.put(keys[i], "");
			}
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException e) {
			}
		}
		return data;
	}
}
