package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Jabber/XMPP session (kind 0): logs an account in over a plain socket with SASL PLAIN (or
 * DIGEST-MD5), reads the roster, and passes presence, chat messages and typing notices to the
 * ConnectionManager.
 */
public final class JabberSession extends ContactService
{
    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String ROSTER = "jabber:iq:roster";

    private SocketClient socket;
    private boolean closed;

    // Domain of the account's JID
    private String domain;

    // Received text not yet cut into stanzas, and the bytes of a character split between reads
    private String pending = "";
    private byte[] partial = null;

    /**
     * Ids continue across logins of the same object, so each iq id stays unique.
     */
    private int nextId = 0;

    // Bare JIDs whose presence this account receives or has asked for
    private Vector watched = new Vector();

    public JabberSession(ConnectionManager owner)
    {
        super(owner);
        kind = 0;
        state = 0;
    }

    /**
     * Connects, authenticates, binds a resource, reads the roster and sends the initial
     * presence; then starts the reader thread. The account's username becomes its bare JID.
     */
    public final boolean openSession(AccountInfo account)
    {
        current = account;
        entries = new Vector();
        // State is 2 while logging in, 1 once online, and 0 after any failure.
        state = 2;

        String host = account.getHost();
        if (host == null || host.length() == 0)
            host = AppConfig.host;
        int port = account.getPort();
        if (port == 0)
            port = 5222;

        // "john@gmail.com" or just "john": then the domain follows from the host
        String user = account.getUsername().trim().toLowerCase();
        int at = user.indexOf('@');
        if (at >= 0) {
            domain = user.substring(at + 1);
            user = user.substring(0, at);
        } else if (host.equals("talk.google.com")) {
            domain = "gmail.com";
        } else if (host.equals(AppConfig.host)) {
            domain = AppConfig.domain;
        } else {
            domain = host;
        }
        account.setUsername(user + "@" + domain);

        socket = new SocketClient(host, port);
        socket.open(account.isSecure());
        if (!socket.isConnected()) {
            state = 0;
            return false;
        }
        // This must come before the first send, since send drops everything while closed is true.
        closed = false;

        openStream();
        XmlNode features = waitFor("stream:features", null);
        if (features == null || !authenticate(user, account.getPassword(), features)) {
            DebugLog.logFrom(getClass(), "AUTH FAILED");
            return fail();
        }
        // After SASL success the stream starts over, and new features must arrive before binding.
        openStream();
        if (waitFor("stream:features", null) == null)
            return fail();

        XmlNode bound = request("set", "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>"
                + "<resource>mobile</resource></bind>");
        if (bound == null || !"result".equals(attr(bound, "type")))
            return fail();
        request("set", "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>");

        XmlNode roster = request("get", "<query xmlns='" + ROSTER + "'/>");
        // A missing roster answer is not fatal; the login goes on with an empty list.
        if (roster != null)
            readRoster(roster);

        send("<presence/>");
        state = 1;
        // Until here, stanzas are read on the calling thread inside waitFor; afterwards only run()
        // reads.
        thread.start();
        return true;
    }

    /**
     * Logs out: unavailable presence and end of stream; the reader thread closes the socket.
     */
    public final void logout(AccountInfo info)
    {
        // This is sent before closed is set, because send drops everything afterwards. run() then
        // stops after its current read and closes the socket.
        send("<presence type='unavailable'/></stream:stream>");
        closed = true;
        info.setConnected(false);
    }

    /**
     * Adds the buddy on the server (a roster item and a subscription request) and reports it to
     * the owner. A name without a domain gets the account's domain.
     */
    public final void addBuddy(Buddy buddy)
    {
        String jid = fullJid(buddy.getName());
        // A buddy already listed is neither sent to the server again nor reported again.
        if (findBuddy(jid) != null)
            return;
        send("<iq type='set' id='q" + (++nextId) + "'><query xmlns='" + ROSTER + "'><item jid='"
                + escape(jid) + "'/></query></iq>");
        send("<presence to='" + escape(jid) + "' type='subscribe'/>");
        // When the name gained a domain, a new Buddy with the full JID is stored in place of the
        // caller's object.
        if (!jid.equalsIgnoreCase(buddy.getName()))
            buddy = new Buddy(jid, current.getUsername(), this);
        buddy.setStatus(-1);
        entries.addElement(buddy);
        owner.addContact(buddy);
    }

    /**
     * Removes the buddy from the server's roster and from the local list.
     */
    public final boolean removeBuddy(Buddy buddy)
    {
        Buddy entry = findBuddy(fullJid(buddy.getName()));
        if (entry == null)
            return false;
        send("<iq type='set' id='q" + (++nextId) + "'><query xmlns='" + ROSTER + "'><item jid='"
                + escape(entry.getName()) + "' subscription='remove'/></query></iq>");
        entries.removeElement(entry);
        return true;
    }

    /**
     * Sends the text as a chat message to every member of the conference.
     */
    public final void sendMessage(String text, Conference conference)
    {
        // Each member gets a separate chat message.
        for (int i = 0; i < conference.getMemberCount(); i++) {
            Buddy buddy = (Buddy) conference.getMembers().elementAt(i);
            send("<message to='" + escape(buddy.getName()) + "' type='chat'><body>"
                    + escape(text) + "</body></message>");
        }
    }

    public final Conference createConference(Buddy buddy)
    {
        Conference c = new Conference(buddy);
        items.addElement(c);
        return c;
    }

    /**
     * Reader loop: handles each stanza until the stream ends or the account logs out, then
     * closes the socket; sends a whitespace keep-alive after a minute of silence.
     */
    public final void run()
    {
        int idle = 0;
        while (!closed) {
            try {
                XmlNode node = nextStanza();
                if (node != null) {
                    idle = 0;
                    handle(node);
                } else if (++idle % 12 == 0) {
                    // Each empty read lasts 5 seconds, so twelve in a row (about a minute) send
                    // one space.
                    send(" ");
                }
            } catch (Exception e) {
                // Errors are logged and reading goes on; only closed ends the loop.
                DebugLog.logFrom(getClass(), "ERROR : " + e.getMessage());
            }
        }
        socket.close();
    }

    private boolean fail()
    {
        state = 0;
        closed = true;
        try {
            socket.close();
        } catch (Exception e) {
        }
        return false;
    }

    private void openStream()
    {
        send("<?xml version='1.0'?><stream:stream to='" + domain + "' xmlns='jabber:client' "
                + "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
    }

    /**
     * SASL PLAIN when offered, else DIGEST-MD5 (RFC 2831, with Md5Digest).
     */
    private boolean authenticate(String user, String password, XmlNode features)
    {
        boolean plain = false;
        boolean digest = false;
        Vector mechanisms = features.getElementsByTag("mechanism");
        for (int i = 0; i < mechanisms.size(); i++) {
            String m = ((XmlNode) mechanisms.elementAt(i)).text;
            plain |= "PLAIN".equals(m);
            digest |= "DIGEST-MD5".equals(m);
        }
        XmlNode answer;
        // PLAIN is used whenever it is offered, even alongside DIGEST-MD5.
        if (plain) {
            // The message is an empty authorization id, NUL, the local part without domain, NUL,
            // the password, encoded as UTF-8 and then Base64.
            send("<auth xmlns='" + SASL + "' mechanism='PLAIN'>"
                    + base64(utf8("\0" + user + "\0" + password)) + "</auth>");
            answer = waitFor(null, null);
        } else if (digest) {
            send("<auth xmlns='" + SASL + "' mechanism='DIGEST-MD5'/>");
            answer = waitFor(null, null);
            if (answer == null || !answer.tagName.equals("challenge") || answer.text == null)
                return false;
            // The client nonce is the current time in hex followed by this object's hash code in
            // hex.
            String cnonce = Long.toString(System.currentTimeMillis(), 16)
                    + Integer.toString(hashCode(), 16);
            send("<response xmlns='" + SASL + "'>" + base64(utf8(digestResponse(user, password,
                    Md5Digest.decodeBase64(answer.text), cnonce))) + "</response>");
            answer = waitFor(null, null);
            // the server's rspauth challenge is answered with an empty response
            if (answer != null && answer.tagName.equals("challenge")) {
                send("<response xmlns='" + SASL + "'/>");
                answer = waitFor(null, null);
            }
        } else {
            return false;
        }
        // Anything but <success>, including <failure> or a timeout, fails the login.
        return answer != null && answer.tagName.equals("success");
    }

    private String digestResponse(String user, String password, String challenge,
            String cnonce)
    {
        String realm = param(challenge, "realm");
        if (realm == null)
            realm = domain;
        String nonce = param(challenge, "nonce");
        String uri = "xmpp/" + domain;
        // A1 starts with the raw 16-byte MD5 of user:realm:password, not its hex, so the bytes are
        // joined by hand before hashing again.
        byte[] secret = md5(utf8(user + ":" + realm + ":" + password)).digest;
        byte[] rest = utf8(":" + nonce + ":" + cnonce);
        byte[] a1 = new byte[secret.length + rest.length];
        System.arraycopy(secret, 0, a1, 0, secret.length);
        System.arraycopy(rest, 0, a1, secret.length, rest.length);
        // nc is always 00000001, because each login answers a single challenge.
        String response = md5Hex(md5(a1).getHexDigest() + ":" + nonce + ":00000001:" + cnonce
                + ":auth:" + md5Hex("AUTHENTICATE:" + uri));
        return "username=\"" + user + "\",realm=\"" + realm + "\",nonce=\"" + nonce
                + "\",cnonce=\"" + cnonce + "\",nc=00000001,qop=auth,digest-uri=\"" + uri
                + "\",response=" + response + ",charset=utf-8";
    }

    /**
     * Sends an iq with a fresh id and waits for its answer.
     */
    private XmlNode request(String type, String payload)
    {
        String id = "q" + (++nextId);
        send("<iq type='" + type + "' id='" + id + "'>" + payload + "</iq>");
        return waitFor("iq", id);
    }

    /**
     * Waits up to 30 seconds for a stanza with the tag (any tag when null) and id; other stanzas
     * that arrive meanwhile are handled as usual.
     */
    private XmlNode waitFor(String tag, String id)
    {
        int timeouts = 0;
        // Only empty reads count, so six of them make the 30 seconds. A steady flow of other
        // stanzas can keep it waiting longer.
        while (!closed && timeouts < 6) {
            XmlNode node = nextStanza();
            if (node == null) {
                timeouts++;
            } else if (tag == null || (node.tagName.equals(tag)
                    && (id == null || id.equals(attr(node, "id"))))) {
                // With a null tag the very next stanza is returned, which the SASL answers need.
                return node;
            } else {
                handle(node);
            }
        }
        return null;
    }

    /**
     * The next complete stanza, or null when none arrived within one read (5 seconds) or the
     * stream has ended.
     */
    private XmlNode nextStanza()
    {
        String xml = cut();
        while (xml == null) {
            byte[] data = socket.readBytes();
            // closed is tested after the read, so a logout during a read ends the wait.
            if (data == null || closed)
                return null;
            append(data);
            xml = cut();
        }
        // A closing tag at top level can only end the stream, and the account is then marked
        // disconnected.
        if (xml.startsWith("</")) {
            // </stream:stream>
            closed = true;
            current.setConnected(false);
            return null;
        }
        try {
            // The stanza is the first child of what parse returns.
            return (XmlNode) XmlNode.parse(xml).children.elementAt(0);
        } catch (Exception e) {
            DebugLog.logFrom(getClass(), "UNPARSED : " + xml);
            return null;
        }
    }

    /**
     * Adds received bytes to the pending text, keeping back a trailing incomplete UTF-8
     * character.
     */
    private void append(byte[] data)
    {
        if (partial != null) {
            byte[] joined = new byte[partial.length + data.length];
            System.arraycopy(partial, 0, joined, 0, partial.length);
            System.arraycopy(data, 0, joined, partial.length, data.length);
            data = joined;
        }
        int end = data.length;
        int i = end - 1;
        // Walks back over at most three continuation bytes (10xxxxxx) to the lead byte of the last
        // character.
        while (i > 0 && i > end - 4 && (data[i] & 0xC0) == 0x80)
            i--;
        if (i >= 0) {
            int b = data[i] & 0xFF;
            // The lead byte gives the character's length. For example, 0xE2 needs 3 bytes, so 0xE2
            // followed by one continuation byte at the end is held back for the next read.
            int need = (b >= 0xF0) ? 4 : (b >= 0xE0) ? 3 : (b >= 0xC0) ? 2 : 1;
            if (end - i < need)
                end = i;
        }
        partial = null;
        if (end < data.length) {
            partial = new byte[data.length - end];
            System.arraycopy(data, end, partial, 0, partial.length);
        }
        try {
            pending = pending + new String(data, 0, end, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            pending = pending + new String(data, 0, end);
        }
    }

    /**
     * Cuts the first complete top-level element (or the stream's open or close tag) off the
     * pending text; null when none is complete yet.
     */
    private String cut()
    {
        // Depth counts open tags minus close tags. Self-closing tags and the stream's open tag are
        // not counted, so <presence/> or <stream:stream ...> on its own comes back at once.
        int depth = 0;
        int start = -1;
        int i = 0;
        for (;;) {
            int lt = pending.indexOf('<', i);
            if (lt < 0 || lt + 1 >= pending.length())
                return null;
            int gt = pending.indexOf('>', lt);
            if (gt < 0)
                return null;
            i = gt + 1;
            char c = pending.charAt(lt + 1);
            // Declarations and comments are skipped. When they come before the element, they are
            // dropped along with the text cut off.
            if (c == '?' || c == '!')
                continue;
            if (start < 0)
                start = lt;
            // A lone close tag takes depth below 0 and is returned as is; nextStanza treats it as
            // the end of the stream.
            if (c == '/')
                depth--;
            else if (pending.charAt(gt - 1) != '/' && !pending.startsWith("<stream:stream", lt))
                depth++;
            if (depth <= 0) {
                String xml = pending.substring(start, i);
                pending = pending.substring(i);
                return xml;
            }
        }
    }

    private void handle(XmlNode node)
    {
        String type = attr(node, "type");
        String from = bare(attr(node, "from"));
        if (node.tagName.equals("iq")) {
            handleIq(node, type, from);
        } else if (node.tagName.equals("presence")) {
            handlePresence(node, type, from);
        } else if (node.tagName.equals("message")) {
            handleMessage(node, type, from);
        }
    }

    /**
     * Roster pushes update the list; pings are answered; other requests are refused.
     */
    private void handleIq(XmlNode node, String type, String from)
    {
        // Results and errors that arrive outside request() are ignored.
        if (!"get".equals(type) && !"set".equals(type))
            return;
        String id = (attr(node, "id") == null) ? "" : escape(attr(node, "id"));
        String to = (from == null) ? "" : " to='" + escape(attr(node, "from")) + "'";
        XmlNode query = node.getFirstByTag("query");
        // A roster push is accepted only with no from or from this account's own bare JID; any
        // other sender gets an error.
        boolean push = "set".equals(type) && query != null && ROSTER.equals(attr(query, "xmlns"))
                && (from == null || from.equals(current.getUsername()));
        if (push)
            readRoster(node);
        if (push || node.hasTag("ping")) {
            send("<iq type='result' id='" + id + "'" + to + "/>");
        } else {
            send("<iq type='error' id='" + id + "'" + to + "><error type='cancel'>"
                    + "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>"
                    + "</error></iq>");
        }
    }

    /**
     * Each roster item becomes a buddy (offline until its presence arrives; a name that is not
     * empty is shown for it) reported to the owner; an item with subscription "remove" leaves the
     * list.
     */
    private void readRoster(XmlNode node)
    {
        Vector list = node.getElementsByTag("item");
        for (int i = 0; i < list.size(); i++) {
            XmlNode item = (XmlNode) list.elementAt(i);
            String jid = bare(attr(item, "jid"));
            if (jid == null)
                continue;
            Buddy buddy = findBuddy(jid);
            String sub = attr(item, "subscription");
            if ("remove".equals(sub)) {
                if (buddy != null) {
                    entries.removeElement(buddy);
                    owner.removeContact(buddy);
                }
                continue;
            }
            if (buddy == null) {
                buddy = new Buddy(jid, current.getUsername(), this);
                buddy.setStatus(-1);
                entries.addElement(buddy);
            }
            // watched is reset for this JID on each item. It is kept only for subscription to or
            // both, or for a pending ask.
            watched.removeElement(jid);
            if ("to".equals(sub) || "both".equals(sub) || attr(item, "ask") != null)
                watched.addElement(jid);
            if (attr(item, "name") != null && attr(item, "name").length() > 0)
                buddy.setScreenName(unescape(attr(item, "name")));
            owner.addContact(buddy);
        }
    }

    /**
     * Kind 0 statuses: -1 offline, 0 online, 127 free to chat, 2 busy, 1 away. Subscription
     * requests are accepted, and returned when this account does not see the sender's presence yet.
     * An unavailable presence of a buddy already offline (the server's answer to a subscription
     * request) changes nothing, so the list is not redrawn over its popup.
     */
    private void handlePresence(XmlNode node, String type, String from)
    {
        if (from == null)
            return;
        Buddy buddy = findBuddy(from);
        if ("subscribe".equals(type)) {
            send("<presence to='" + escape(from) + "' type='subscribed'/>");
            if (!watched.contains(from))
                send("<presence to='" + escape(from) + "' type='subscribe'/>");
        } else if (buddy == null) {
            return;
        } else if ("unavailable".equals(type) && buddy.getStatus() != -1) {
            buddy.setStatus(-1);
            owner.onContactOffline(buddy);
        } else if (type == null) {
            XmlNode show = node.getFirstByTag("show");
            String value = (show == null || show.text == null) ? "" : show.text;
            if (value.equals("")) {
                buddy.setStatus(0);
                owner.onContactOnline(buddy);
            } else {
                // Any show value other than chat or dnd, xa included, counts as away (1).
                int status = value.equals("chat") ? 127 : value.equals("dnd") ? 2 : 1;
                buddy.setStatus(status);
                owner.onStatusChange(buddy, status);
            }
        }
    }

    /**
     * A chat message goes to the buddy's conference (opened when there is none); a message
     * without a body that says <composing/> is a typing notice.
     */
    private void handleMessage(XmlNode node, String type, String from)
    {
        // Bare server addresses without '@' and error messages are dropped.
        if (from == null || from.indexOf('@') < 0 || "error".equals(type))
            return;
        Buddy buddy = findBuddy(from);
        XmlNode body = node.getFirstByTag("body");
        if (body == null || body.text == null) {
            if (buddy != null && node.hasTag("composing"))
                owner.onTyping(buddy);
            return;
        }
        if (buddy == null) {
            buddy = new Buddy(from, current.getUsername(), this);
            entries.addElement(buddy);
            owner.addContact(buddy);
        }
        Conference conference = findConference(buddy);
        if (conference == null)
            conference = createConference(buddy);
        owner.onMessageReceived(conference, buddy, unescape(body.text));
    }

    /**
     * Synchronized so that writes from the reader thread and from the public methods are not
     * interleaved.
     */
    private synchronized void send(String xml)
    {
        if (!closed)
            socket.sendBytes(utf8(xml));
    }

    private String fullJid(String name)
    {
        name = name.trim().toLowerCase();
        return (name.indexOf('@') < 0) ? name + "@" + domain : name;
    }

    private static String bare(String jid)
    {
        if (jid == null)
            return null;
        int slash = jid.indexOf('/');
        return ((slash < 0) ? jid : jid.substring(0, slash)).toLowerCase();
    }

    private static String attr(XmlNode node, String name)
    {
        return (String) node.attributes.get(name);
    }

    /**
     * Value of key=value or key="value" in a DIGEST-MD5 challenge.
     */
    private static String param(String s, String key)
    {
        // The leading comma lets the first key match and keeps "cnonce" from matching "nonce". The
        // index in the prefixed string equals the key's index in s, so adding the key length plus
        // one for '=' reaches the value; "realm=x" gives 6.
        int i = ("," + s).indexOf("," + key + "=");
        if (i < 0)
            return null;
        i += key.length() + 1;
        if (s.charAt(i) == '"')
            return s.substring(i + 1, s.indexOf('"', i + 1));
        int end = s.indexOf(',', i);
        return s.substring(i, (end < 0) ? s.length() : end);
    }

    private static Md5Digest md5(byte[] data)
    {
        // Md5Digest shares one work array among its instances, and starts from reset()
        synchronized (Md5Digest.class) {
            Md5Digest md = new Md5Digest();
            md.reset();
            md.updateBytes(data);
            md.finish();
            return md;
        }
    }

    private static String md5Hex(String s)
    {
        return md5(utf8(s)).getHexDigest();
    }

    private static byte[] utf8(String s)
    {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    private static String base64(byte[] data)
    {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xFF) << 16;
            if (i + 1 < data.length)
                n |= (data[i + 1] & 0xFF) << 8;
            if (i + 2 < data.length)
                n |= data[i + 2] & 0xFF;
            // Each missing byte in the last group gives '='. For example, 4 bytes give 8
            // characters ending in "==".
            sb.append(chars.charAt(n >> 18 & 63)).append(chars.charAt(n >> 12 & 63));
            sb.append((i + 1 < data.length) ? chars.charAt(n >> 6 & 63) : '=');
            sb.append((i + 2 < data.length) ? chars.charAt(n & 63) : '=');
        }
        return sb.toString();
    }

    private static String escape(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // All five XML special characters are replaced, so the text fits in attributes quoted
            // with ' or ".
            if (c == '&')
                sb.append("&amp;");
            else if (c == '<')
                sb.append("&lt;");
            else if (c == '>')
                sb.append("&gt;");
            else if (c == '\'')
                sb.append("&apos;");
            else if (c == '"')
                sb.append("&quot;");
            else
                sb.append(c);
        }
        return sb.toString();
    }

    private static String unescape(String s)
    {
        String[] names = { "&lt;", "&gt;", "&quot;", "&apos;", "&amp;" };
        String chars = "<>\"'&";
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < s.length()) {
            // Each position is decoded once, so "&amp;lt;" becomes "&lt;", not "<".
            int k = names.length - 1;
            while (k >= 0 && !s.startsWith(names[k], i))
                k--;
            if (k >= 0) {
                sb.append(chars.charAt(k));
                i += names[k].length();
            } else {
                sb.append(s.charAt(i++));
            }
        }
        return sb.toString();
    }
}
