/*
 * Extracts element contents by plain string search, without building a tree. collectElements maps
 * a list of strings to the contents of every named element inside each one, and extractElements
 * chains it over PARSE, STATUS and the requested tag. Failures are swallowed: getTagContent gives
 * an empty string, and collectElements returns whatever it has gathered.
 */
package unnamed;

import java.util.Vector;

public final class XmlUtil {
    // Wraps nothing itself: expects the document inside <PARSE><STATUS>...</STATUS></PARSE>
    // and returns the bodies of all elements named tagName found there.
    public static Vector extractElements(String xml, String tagName) {
        String memprocessed = null;
        Vector result = null;
        Vector multiples = new Vector();
        try {
            multiples.addElement(xml);
            multiples = collectElements(multiples, "PARSE");
            multiples = collectElements(multiples, "STATUS");
            multiples = collectElements(multiples, tagName);
            result = multiples;
        } catch (Exception x) {
        }
        return result;
    }

    /**
     * Each string is scanned repeatedly: take the first element's content, then cut past its close
     * tag, so siblings come out in order. For example, "<r>1</r><r>2</r>" with tag r gives "1",
     * then "2".
     */
    private static Vector collectElements(Vector multiples, String tagName) {
        String memxml = null;
        String memval = null;
        String memtag = null;
        String memcloseTag = new StringBuffer("</").append(tagName).append(">").toString();
        Vector result = new Vector();
        try {
            int entries = multiples.size();
            for (int i = 0; i < entries; i++) {
                memxml = (String) multiples.elementAt(i);
                // Matching "<tag>" or "<tag " keeps a longer name such as "<tagX>" from counting
                // as this tag.
                while ((memxml.indexOf(new StringBuffer("<").append(tagName).append(">").toString()) != -1) || ((memxml.indexOf(new StringBuffer("<").append(tagName).append(" ").toString()) != -1))) {
                    memval = getTagContent(memxml, tagName);
                    result.addElement(memval);
                    // Drops everything through the first close tag; if it is missing, this
                    // string ends with the results gathered so far.
                    if (memxml.indexOf(memcloseTag) == -1) {
                        break;
                    }
                    memxml = memxml.substring(memxml.indexOf(memcloseTag) + memcloseTag.length());
                }
            }
        } catch (Exception x) {
        }
        return result;
    }

    /**
     * Example: "<id>42</id>" with tag id gives "42".
     */
    public static String getTagContent(String xml, String tagName) {
        String result = null;
        String memtag = null;
        int memstart = 0;
        int memend = 0;
        try {
            memstart = xml.indexOf(new StringBuffer("<").append(tagName).append(">").toString());
            if (memstart == -1) {
                memstart = xml.indexOf(new StringBuffer("<").append(tagName).append(" ").toString());
            }
            // Moves past the opening tag's '>', so attributes are left out of the result.
            memstart = xml.indexOf(">", memstart) + 1;
            // The end is the first close tag in the string. When that tag is missing or comes
            // before the start, substring throws and the result is empty.
            memend = xml.indexOf(new StringBuffer("</").append(tagName).append(">").toString());
            result = xml.substring(memstart, memend);
        } catch (Exception x) {
            result = "";
        }
        if (result == null) {
            result = "";
        }
        return result;
    }
}
