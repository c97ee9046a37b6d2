package unnamed;

import java.util.Vector;

/**
 * String helpers missing from CLDC.
 */
public final class StringUtil {

	/**
	 * Splits text at every separator, keeping empty pieces: split('$', "$1$ab$") gives
	 * "", "1", "ab", "".
	 */
	public static String[] split(char separator, String text) {
		Vector pieces = new Vector();
		int start = 0;
		int end;
		// Each separator ends one piece, so n separators always give n + 1 pieces.
		while ((end = text.indexOf(separator, start)) != -1) {
			pieces.addElement(text.substring(start, end));
			start = end + 1;
		}
		// The text after the last separator, or all of it when there is none, is the last piece.
		pieces.addElement(text.substring(start));
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	public static boolean contains(String text, String part) {
		// An empty part is found in any text.
		return text.indexOf(part) != -1;
	}
}
