/*
 * Builds one-line debug messages stamped with the current local time and prints them to standard
 * output. logFrom also tags the line with the caller's simple class name plus ".java", while debug
 * prints the message alone; the two otherwise share the same format and output path.
 */
package unnamed;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.file.FileConnection;

public final class DebugLog {

    public static void init() {
    }

    public static void close() {
    }

    /**
     * Produces "[DEBUG] [<d/m/yyyy h:m:s>] : (Foo.java) <s>" followed by a newline, where Foo is
     * taken from class1.
     */
    public static void logFrom(Class class1, String s) {
        String s1 = null;
        String s2 = null;

        {
            String s3 = class1.getName();
            // Keeps only the text after the last '.', so "a.b.Foo" becomes "Foo"; a name without a
            // dot gives lastIndexOf -1, and -1 + 1 = 0 keeps the whole name.
            s3 = s3.substring(s3.lastIndexOf('.') + 1);
            s3 = (new StringBuffer()).append(s3).append(".java").toString();
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(new Date(System.currentTimeMillis()));
            // The month is zero-based (hence +1). Fields are not zero-padded, so 3 March 2021
            // 09:05:07 prints as "3/3/2021 9:5:7".
            s2 = (new StringBuffer()).append(calendar1.get(Calendar.DAY_OF_MONTH)).append('/').append(calendar1.get(Calendar.MONTH) + 1).append('/').append(calendar1.get(Calendar.YEAR)).append(' ').append(calendar1.get(Calendar.HOUR_OF_DAY)).append(':').append(calendar1.get(Calendar.MINUTE)).append(':').append(calendar1.get(Calendar.SECOND)).toString();
            s1 = (new StringBuffer()).append("[DEBUG] [").append(s2).append("] : (").
                append(s3).append(") ").append(s).append("\n").
                toString();
        }
        // Any exception while printing is caught and its stack trace printed, so logging never
        // throws to the caller.
        try {
            System.out.print(s1);
        }
        catch (Exception ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * Same line format as logFrom but without the "(Foo.java)" class tag.
     */
    public static void debug(String s) {
        String s1 = null;
        String s2 = null;

        {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(new Date(System.currentTimeMillis()));
            s2 = (new StringBuffer()).append(calendar1.get(Calendar.DAY_OF_MONTH)).append('/').append(calendar1.get(Calendar.MONTH) + 1).append('/').append(calendar1.get(Calendar.YEAR)).append(' ').append(calendar1.get(Calendar.HOUR_OF_DAY)).append(':').append(calendar1.get(Calendar.MINUTE)).append(':').append(calendar1.get(Calendar.SECOND)).toString();
            s1 = (new StringBuffer()).append("[DEBUG] [").append(s2).append("] : ").append(s).append("\n").
                toString();
        }
        try {
            System.out.print(s1);
        }
        catch (Exception ioexception) {
            ioexception.printStackTrace();
        }
    }

    private static FileConnection fileConnection = null;
    private static OutputStream outputStream = null;
    private static boolean enabled = false;

}
