/*
 * Small recursive XML parser. parse drops a leading <?...?> declaration and splits the rest into
 * child nodes under a node named ROOT. The private constructor builds each child from one
 * fragment: it reads the tag name and quoted attributes, then parses the body again. A body with
 * no '<' becomes the node's text. Lookups search all descendants depth-first, and toString writes
 * the tree back out.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlNode {
    public Hashtable attributes = new Hashtable();
    public String text;
    public String tagName;
    public Vector children = new Vector();

    private XmlNode() {
    }

    /**
     * Example: for "<a x='1'><b>hi</b></a>", the tag is "a", attribute x is "1" and the parsed
     * body is "<b>hi</b>". The body ends at the first "</a", so an inner element also named a cuts
     * it short.
     */
    private XmlNode(String xml) {
        tagName = extractTagName(xml);
        parseAttributes(xml);
        String body = "";
        int closeIdx = xml.indexOf(">");
        // A fragment that ends right after its opening tag, such as "<br/>" or a tag with no
        // close, has an empty body and so empty text.
        if (xml.length() == closeIdx + 1) {
            body = "";
        } else {
            int endIdx = xml.length();
            // Self-closing tags have no body to look for
            if (xml.charAt(closeIdx - 1) != '/') {
                endIdx = xml.indexOf(new StringBuffer("</").append(tagName).toString());
            }
            body = xml.substring(closeIdx + 1, endIdx).trim();
        }
        parseChildren(body);
    }

    /**
     * Returns null for null or empty input; the ROOT name is set after parsing, and ROOT never has
     * attributes.
     */
    public static XmlNode parse(String xml) {
        if (xml == null || xml.equals("")) {
            return null;
        }
        String body = xml;
        if (xml.startsWith("<?")) {
            body = body.substring(body.indexOf("?>") + 2, body.length());
        }
        body = body.trim();
        XmlNode root = new XmlNode();
        root.parseChildren(body);
        root.tagName = "ROOT";
        return root;
    }

    /**
     * Example: id="7" n='x' stores id as 7, trims the rest to n='x', then stores n as x.
     */
    private void parseAttributes(String xml) {
        int spaceIdx = xml.indexOf(" ");
        int endIdx = xml.indexOf(">");
        if (spaceIdx < 0 || spaceIdx > endIdx) {
            return;
        }
        String attrs = xml.substring(spaceIdx + 1, xml.indexOf(">"));
        attrs = attrs.trim();
        if (attrs.endsWith("/")) {
            attrs = attrs.substring(0, attrs.length() - 1);
        }
        while (!attrs.equals("")) {
            String name = attrs.substring(0, attrs.indexOf("="));
            String value = "";
            int valStart = attrs.indexOf("\"");
            int valEnd = 0;
            // Whichever quote character comes first opens the value, and the next one of the same
            // kind closes it.
            if (valStart < 0 || (attrs.indexOf("'") >= 0 && attrs.indexOf("'") < valStart)) {
                valStart = attrs.indexOf("'");
                valEnd = attrs.indexOf("'", valStart + 1);
            } else {
                valEnd = attrs.indexOf("\"", valStart + 1);
            }
            value = attrs.substring(valStart + 1, valEnd);
            attributes.put(name, value);
            // Skip name, value, '=' and both quotes
            attrs = attrs.substring(name.length() + value.length() + 3, attrs.length()).trim();
        }
    }

    private void parseChildren(String content) {
        if (!StringUtil.contains(content, "<")) {
            text = content;
            return;
        }
        String remaining = content;
        while (!remaining.equals("")) {
            String childTag = extractTagName(remaining);
            String node = remaining;
            int tagClose = node.indexOf(">");
            String fragment = null;
            // The fragment is only the opening tag when it self-closes or when no matching </tag>
            // follows; otherwise it runs through the first </tag>. Example: "<a>1</a><b/>" yields
            // "<a>1</a>", then "<b/>".
            if (node.charAt(tagClose - 1) == '/' || !StringUtil.contains(node, new StringBuffer("</").append(childTag).append(">").toString())) {
                fragment = node.substring(0, node.indexOf(">") + 1);
            } else {
                // The +3 covers the "</" and ">" around the name.
                int end = node.indexOf(new StringBuffer("</").append(childTag).append(">").toString()) + childTag.length() + 3;
                fragment = node.substring(0, end);
            }
            XmlNode child = new XmlNode(fragment);
            children.addElement(child);
            remaining = remaining.substring(fragment.length(), remaining.length()).trim();
        }
    }

    /**
     * Preorder: each matching child is added before the matches inside it, and this node itself is
     * never tested.
     */
    public final Vector getElementsByTag(String tag) {
        Vector result = new Vector();
        for (int i = 0; i < children.size(); i++) {
            if (((XmlNode) children.elementAt(i)).tagName.equals(tag)) {
                result.addElement(children.elementAt(i));
            }
            Vector nested = ((XmlNode) children.elementAt(i)).getElementsByTag(tag);
            addAllTo(nested, result);
        }
        return result;
    }

    public final XmlNode getFirstByTag(String tag) {
        Vector matches = getElementsByTag(tag);
        if (matches.size() == 0) {
            return null;
        }
        return (XmlNode) matches.elementAt(0);
    }

    public final boolean hasTag(String tag) {
        return getElementsByTag(tag).size() != 0;
    }

    /**
     * The name runs from after '<' to whichever comes first of the first space or '>', minus a
     * trailing '/'. "<br/>" gives "br" and "<a href='x'>" gives "a".
     */
    private static String extractTagName(String xml) {
        int closeIdx = xml.indexOf(">");
        int spaceIdx = xml.indexOf(" ");
        int endIdx = (closeIdx < spaceIdx || spaceIdx < 0) ? closeIdx : spaceIdx;
        if (xml.charAt(endIdx - 1) == '/') {
            endIdx--;
        }
        return xml.substring(1, endIdx);
    }

    private static void addAllTo(Vector source, Vector dest) {
        for (int i = 0; i < source.size(); i++) {
            dest.addElement(source.elementAt(i));
        }
    }

    /**
     * Attributes come out single-quoted, in the Hashtable's enumeration order. A node without
     * children prints its text, which StringBuffer writes as "null" when unset.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer("<").append(tagName);
        if (attributes.size() != 0) {
            Enumeration en = attributes.keys();
            while (en.hasMoreElements()) {
                Object key = en.nextElement();
                sb.append(" ").append(key).append("='").append(attributes.get(key)).append("'");
            }
        }
        sb.append(">");
        if (children.size() != 0) {
            sb.append("\n");
            for (int i = 0; i < children.size(); i++) {
                sb.append("  ").append(children.elementAt(i).toString()).append("\n");
            }
        } else {
            sb.append(text);
        }
        sb.append("</").append(tagName).append(">");
        return sb.toString();
    }
}
