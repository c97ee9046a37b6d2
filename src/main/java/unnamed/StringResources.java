/*
 * Label lookup that returns each label exactly as given.
 */
package unnamed;

import java.util.Hashtable;

public final class StringResources {
	private static Hashtable cache = null;

	private StringResources() {
	}

	public static String translate(String label) {
		return label;
	}
}
