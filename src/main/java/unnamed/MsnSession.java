package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MSN Messenger session (kind 2): the MSNP2 text protocol with the MD5 login on the notification
 * server, and a switchboard connection per conference for its messages and typing notices.
 * A buddy is a MsnBuddy whose value holds the lists it is on (1 forward, 2 allow, 4 block,
 * 8 reverse).
 */
public final class MsnSession extends ContactService {

    /** The MSN lists, in the order of their bits in a buddy's value. */
    private static final String[] LISTS = { "FL", "AL", "BL", "RL" };

    /** The MSN states, each at the kind-2 status number BuddyListScreen draws for it. */
    private static final String[] STATES = { "FLN", "NLN", "BRB", "BSY", "PHN", "AWY", "IDL", "LUN" };

    private Link server;

    /** Conference to the switchboard Link that carries it. */
    private Hashtable boards = new Hashtable();

    /** Transaction id of an XFR request to the switchboard Link waiting for its answer. */
    private Hashtable requests = new Hashtable();

    private String user;

    /**
     * Transaction ids for the server and every switchboard come from this one counter through
     * nextId.
     */
    private int lastId;

    public MsnSession(ConnectionManager owner) {
        super(owner);
        // state: 0 offline, 2 logging in, 1 online, -1 login refused.
        kind = 2;
        state = 0;
    }

    /**
     * Connects to the account's notification server (messenger.hotmail.com:1863 when the account
     * names none), logs in and waits for the contact list; true once the session is online.
     */
    public boolean openSession(AccountInfo account) {
        current = account;
        entries = new Vector();
        user = account.getUsername().toLowerCase();
        if (user.indexOf('@') < 0) {
            user = user + "@hotmail.com";
        }
        String host = account.getHost();
        if (host == null || host.length() == 0) {
            host = "messenger.hotmail.com";
        }
        int port = account.getPort() == 0 ? 1863 : account.getPort();

        server = new Link(null);
        if (!server.open(host, port, account.isSecure())) {
            return false;
        }
        // Set before the reader starts, so an early CHG or error reply finds the session logging
        // in.
        state = 2;
        server.send("VER " + nextId() + " MSNP2 CVR0", null);
        thread.start();
        // The reader thread moves the state on: 1 when online, -1 when the login failed.
        for (int waited = 0; state == 2 && waited < 30000; waited += 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        // A timeout or an interrupt leaves state at 2 and fails here too; server.end sets ended so
        // the reader loop stops.
        if (state != 1) {
            DebugLog.logFrom(getClass(), "LOGIN FAILED : " + user);
            state = 0;
            server.end();
            return false;
        }
        return true;
    }

    /** Logs out: leaves every switchboard, then the notification server. */
    public void logout(AccountInfo account) {
        // Each Link.end removes its own entry from boards.
        Enumeration e = boards.elements();
        while (e.hasMoreElements()) {
            ((Link) e.nextElement()).end();
        }
        server.end();
        state = 0;
        account.setConnected(false);
    }

    /** Adds the buddy to the forward and allow lists on the server and to the local list. */
    public void addBuddy(Buddy buddy) {
        if (findBuddy(buddy.getName()) != null) {
            return;
        }
        // The address goes as both email and display name; the local list changes at once, without
        // waiting for the server's ADD answer.
        server.send("ADD " + nextId() + " FL " + buddy.getName() + " " + buddy.getName(), null);
        server.send("ADD " + nextId() + " AL " + buddy.getName() + " " + buddy.getName(), null);
        entries.addElement(buddy);
        owner.addContact(buddy);
    }

    /** Removes the buddy from the forward list on the server and from the local list. */
    public boolean removeBuddy(Buddy buddy) {
        Buddy entry = findBuddy(buddy.getName());
        if (entry == null) {
            return false;
        }
        // Only the forward-list entry is removed on the server.
        server.send("REM " + nextId() + " FL " + entry.getName(), null);
        entries.removeElement(entry);
        return true;
    }

    /**
     * Sends the text to the conference's members through its switchboard; without one, asks the
     * server for a switchboard and keeps the text until a member has joined.
     */
    public void sendMessage(String text, Conference conference) {
        Link board = (Link) boards.get(conference);
        // An ended board is replaced; the text waits in the new board until a member joins.
        if (board == null || board.ended) {
            board = new Link(conference);
            boards.put(conference, board);
            int id = nextId();
            // The transaction id ties the later XFR answer to this board.
            requests.put(new Integer(id), board);
            server.send("XFR " + id + " SB", null);
        }
        board.say(text);
    }

    public Conference createConference(Buddy buddy) {
        Conference c = new Conference(buddy);
        items.addElement(c);
        return c;
    }

    /** Reads the notification server until the session ends. */
    public void run() {
        // Each line is handled on its own; one that throws, for example by being too short for the
        // fields read, is logged and skipped.
        while (!server.ended) {
            String line = server.next();
            if (line != null) {
                try {
                    onServer(line);
                } catch (Exception e) {
                    DebugLog.logFrom(getClass(), "BAD LINE : " + line);
                }
            }
        }
        server.close();
    }

    private void onServer(String line) {
        // An empty line gives an empty array, so t[0] throws and run logs it.
        String[] t = words(line);
        String c = t[0];
        if (c.equals("VER")) {
            // The server repeats the dialect it shares with us, or answers 0.
            if (line.indexOf(" MSNP2") > 0) {
                server.send("INF " + nextId(), null);
            } else {
                state = -1;
            }
        } else if (c.equals("INF")) {
            // INF lists the login methods offered; only MD5 is handled.
            if (line.indexOf(" MD5") > 0) {
                server.send("USR " + nextId() + " MD5 I " + user, null);
            } else {
                state = -1;
            }
        } else if (c.equals("USR") && t[2].equals("MD5")) {
            // USR n MD5 S salt: the answer is the hex MD5 of the salt followed by the password.
            server.send("USR " + nextId() + " MD5 S " + md5(t[4] + current.getPassword()), null);
        } else if (c.equals("USR") && t[2].equals("OK")) {
            // SYN 0 asks for the whole contact list; the answer to CHG NLN ends the login wait.
            server.send("SYN " + nextId() + " 0", null);
            server.send("CHG " + nextId() + " NLN", null);
        } else if (c.equals("CHG")) {
            // Only a CHG during login moves the state on; later ones change nothing.
            if (state == 2) {
                state = 1;
            }
        } else if (c.equals("LST") && t.length > 6) {
            // LST n list version item total email name
            mark(t[6], t[2], true);
        } else if (c.equals("ADD") && t.length > 4) {
            // ADD n list version email name.
            mark(t[4], t[2], true);
        } else if (c.equals("REM") && t.length > 4) {
            // REM n list version email.
            mark(t[4], t[2], false);
        } else if (c.equals("ILN")) {
            // ILN n state email name.
            presence(t[3], t[2]);
        } else if (c.equals("NLN")) {
            // NLN state email name.
            presence(t[2], t[1]);
        } else if (c.equals("FLN")) {
            presence(t[1], "FLN");
        } else if (c.equals("XFR") && t[2].equals("SB")) {
            // XFR n SB host:port CKI cookie
            Link board = (Link) requests.remove(new Integer(t[1]));
            // An answer with no pending request under its id is ignored.
            if (board != null) {
                // The switchboard greeting is USR id address cookie.
                board.start(t[3], "USR " + nextId() + " " + user + " " + t[5]);
            }
        } else if (c.equals("RNG")) {
            // RNG session host:port CKI cookie caller name: a buddy invites us to a switchboard.
            Conference conference = conference(entry(t[5]));
            // A caller not yet listed becomes a buddy; the new board replaces any board already
            // kept for that conference.
            Link board = new Link(conference);
            boards.put(conference, board);
            // ANS id address cookie session.
            board.start(t[2], "ANS " + nextId() + " " + user + " " + t[4] + " " + t[1]);
        } else if (c.equals("OUT")) {
            // Stops run, which then closes the socket.
            server.ended = true;
            current.setConnected(false);
        } else if (c.charAt(0) >= '0' && c.charAt(0) <= '9') {
            DebugLog.logFrom(getClass(), "SERVER ERROR : " + line);
            // During login any error ends the wait; later, t[1] is the failing transaction, and a
            // switchboard request under it is dropped.
            if (state == 2) {
                state = -1;
            } else if (t.length > 1) {
                Link board = (Link) requests.remove(new Integer(t[1]));
                if (board != null) {
                    board.end();
                }
            }
        }
    }

    private void onBoard(Link board, String line) {
        String[] t = words(line);
        String c = t[0];
        if (c.equals("USR") && t[2].equals("OK")) {
            // The greeting was accepted: every member is called in, and the texts keep waiting for
            // a JOI.
            Vector members = board.conference.getMembers();
            for (int i = 0; i < members.size(); i++) {
                board.send("CAL " + nextId() + " " + ((Buddy) members.elementAt(i)).getName(), null);
            }
        } else if (c.equals("IRO")) {
            // IRO n item total email name: who is already there.
            board.present = Integer.parseInt(t[3]);
        } else if (c.equals("JOI")) {
            board.present++;
            board.flush();
        } else if (c.equals("ANS")) {
            // Our answer to an invitation was accepted; the members listed by IRO are already
            // there.
            board.flush();
        } else if (c.equals("BYE")) {
            // The board ends when the last other member leaves.
            if (--board.present <= 0) {
                board.end();
            }
        } else if (c.equals("MSG")) {
            // MSG email name size; next has already cut the payload off.
            deliver(t[1], board.payload);
        } else if (c.charAt(0) >= '0' && c.charAt(0) <= '9') {
            // For example 217: the buddy called is not online.
            DebugLog.logFrom(getClass(), "SWITCHBOARD ERROR : " + line);
            board.end();
        }
    }

    /** Hands a text on to the owner, or a typing notice (text/x-msmsgscontrol). */
    private void deliver(String from, String payload) {
        // Head and body split at the first blank line; a payload without one is dropped.
        int cut = payload.indexOf("\r\n\r\n");
        if (cut < 0) {
            return;
        }
        String head = payload.substring(0, cut);
        // With no Content-Type, header gives "", and the message is neither shown nor taken as a
        // typing notice.
        String type = header(head, "Content-Type");
        if (type.startsWith("text/x-msmsgscontrol")) {
            Buddy typing = findBuddy(header(head, "TypingUser"));
            if (typing != null) {
                owner.onTyping(typing);
            }
        } else if (type.startsWith("text/plain")) {
            // A text from someone not listed adds them as a buddy.
            Buddy buddy = entry(from);
            owner.onMessageReceived(conference(buddy), buddy, payload.substring(cut + 4));
        }
    }

    /** Sets or clears the bit of a list on the buddy; a forward-list entry makes a new buddy. */
    private void mark(String email, String list, boolean on) {
        Buddy buddy = findBuddy(email);
        // Only a forward-list entry creates a buddy; the other lists only mark buddies already
        // known.
        if (buddy == null && on && list.equals("FL")) {
            buddy = entry(email);
        }
        if (buddy instanceof MsnBuddy) {
            MsnBuddy item = (MsnBuddy) buddy;
            for (int i = 0; i < LISTS.length; i++) {
                if (LISTS[i].equals(list)) {
                    // Example: value 3 (forward, allow) with BL turned on becomes 7.
                    item.setValue((short) (on ? item.getValue() | (1 << i) : item.getValue() & ~(1 << i)));
                }
            }
        }
    }

    /** Reports the buddy's new state as its kind-2 status number; unknown states are offline. */
    private void presence(String email, String code) {
        Buddy buddy = findBuddy(email);
        if (buddy == null) {
            return;
        }
        // Unknown codes keep 0, offline; "AWY" gives 5.
        int status = 0;
        for (int i = 0; i < STATES.length; i++) {
            if (STATES[i].equals(code)) {
                status = i;
            }
        }
        owner.onStatusChange(buddy, status);
    }

    /** The buddy of that address; someone not listed yet becomes a buddy and a contact. */
    private Buddy entry(String email) {
        Buddy buddy = findBuddy(email);
        if (buddy == null) {
            buddy = new MsnBuddy(email, current.getUsername(), this);
            entries.addElement(buddy);
            owner.addContact(buddy);
        }
        return buddy;
    }

    private Conference conference(Buddy buddy) {
        Conference c = findConference(buddy);
        return c != null ? c : createConference(buddy);
    }

    /**
     * Synchronized because the server reader, the switchboard threads and callers all take ids.
     */
    private synchronized int nextId() {
        return ++lastId;
    }

    private static String md5(String text) {
        // Md5Digest shares one work array among its instances.
        synchronized (Md5Digest.class) {
            Md5Digest digest = new Md5Digest();
            digest.reset();
            digest.updateString(text);
            digest.finish();
            return digest.getHexDigest();
        }
    }

    /** The value of a MIME header, or "" when the head has none. */
    private static String header(String head, String name) {
        // The prefix lets the first line match, and an index in the prefixed string is where the
        // name starts in head: in "MIME-Version: 1.0\r\nContent-Type: text/plain", Content-Type is
        // at 19. Matching is case-sensitive.
        int i = ("\r\n" + head).indexOf("\r\n" + name + ":");
        if (i < 0) {
            return "";
        }
        int end = head.indexOf("\r\n", i);
        // Skips the name and colon, trims spaces, and stops at the end of that line.
        return head.substring(i + name.length() + 1, end < 0 ? head.length() : end).trim();
    }

    /**
     * Splits on spaces and drops empty pieces: "A  B " gives {"A", "B"}.
     */
    private static String[] words(String line) {
        Vector v = new Vector();
        int start = 0;
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            if (end > start) {
                v.addElement(line.substring(start, end));
            }
            start = end + 1;
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /**
     * One connection, to the notification server or to a switchboard, with the bytes read and not
     * yet handled. A switchboard Link runs its own reader thread and keeps the texts that wait
     * for a member to join.
     */
    private final class Link implements Runnable {

        private SocketClient socket;

        /**
         * Bytes received and not yet returned as lines; a partial line stays here for the next
         * call.
         */
        private byte[] data = new byte[0];

        /**
         * Body of the last MSG line; "" after any other line.
         */
        private String payload;

        private Conference conference;

        private Vector waiting = new Vector();

        /**
         * host:port of the switchboard, from XFR or RNG.
         */
        private String address;

        private String greeting;

        /**
         * Other members on the switchboard: set by IRO, raised by JOI, lowered by BYE.
         */
        private int present;

        /**
         * Set by flush; until then say queues texts in waiting.
         */
        private boolean ready;

        /**
         * Set by end or by OUT; the reader loops stop on it.
         */
        private boolean ended;

        Link(Conference conference) {
            this.conference = conference;
        }

        boolean open(String host, int port, boolean secure) {
            socket = new SocketClient(host, port);
            socket.open(secure);
            return socket.isConnected();
        }

        /** Connects to the switchboard at host:port on a new thread and sends the greeting. */
        void start(String address, String greeting) {
            this.address = address;
            this.greeting = greeting;
            new Thread(this).start();
        }

        public void run() {
            int colon = address.indexOf(':');
            if (!open(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)), false)) {
                end();
                return;
            }
            send(greeting, null);
            while (!ended) {
                String line = next();
                if (line != null) {
                    try {
                        onBoard(this, line);
                    } catch (Exception e) {
                        DebugLog.logFrom(MsnSession.class, "BAD LINE : " + line);
                    }
                }
            }
            close();
        }

        /** The next command line, its MSG payload in payload; null when nothing came in time. */
        String next() {
            for (;;) {
                // A command line ends at CRLF; for MSG its last word is the payload size in bytes.
                for (int i = 0; i + 1 < data.length; i++) {
                    if (data[i] == '\r' && data[i + 1] == '\n') {
                        String line = text(0, i);
                        int size = line.startsWith("MSG ")
                                ? Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1)) : 0;
                        // The payload is not all here: read more and search again from the start.
                        if (data.length < i + 2 + size) {
                            break;
                        }
                        payload = text(i + 2, size);
                        byte[] rest = new byte[data.length - i - 2 - size];
                        System.arraycopy(data, i + 2 + size, rest, 0, rest.length);
                        data = rest;
                        return line;
                    }
                }
                byte[] more = socket.readBytes();
                if (more == null || ended) {
                    return null;
                }
                byte[] joined = new byte[data.length + more.length];
                System.arraycopy(data, 0, joined, 0, data.length);
                System.arraycopy(more, 0, joined, data.length, more.length);
                data = joined;
            }
        }

        private String text(int start, int length) {
            try {
                return new String(data, start, length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return new String(data, start, length);
            }
        }

        /** Sends a command line; with a body, the line ends with the body's length in bytes. */
        synchronized void send(String line, String body) {
            // Synchronized so lines from different threads do not interleave; without a connection
            // the line is dropped.
            if (socket == null || !socket.isConnected()) {
                return;
            }
            try {
                // The length counts UTF-8 bytes: the body "hé" gives 3.
                byte[] b = body == null ? new byte[0] : body.getBytes("UTF-8");
                byte[] head = (body == null ? line : line + " " + b.length).concat("\r\n").getBytes("UTF-8");
                byte[] all = new byte[head.length + b.length];
                System.arraycopy(head, 0, all, 0, head.length);
                System.arraycopy(b, 0, all, head.length, b.length);
                socket.sendBytes(all);
            } catch (UnsupportedEncodingException e) {
                DebugLog.logFrom(MsnSession.class, e.getMessage());
            }
        }

        synchronized void say(String text) {
            if (!ready) {
                waiting.addElement(text);
                return;
            }
            send("MSG " + nextId() + " N",
                    "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + text);
        }

        /** A member is there: sends the texts that waited. */
        synchronized void flush() {
            // Set first, so the say calls below send rather than queue again.
            ready = true;
            for (int i = 0; i < waiting.size(); i++) {
                say((String) waiting.elementAt(i));
            }
            waiting.removeAllElements();
        }

        /** Says goodbye; the reader thread closes the socket when it sees the end. */
        void end() {
            // Set first so the reader loop stops; the board leaves boards only while it is still
            // the one mapped, so a replacement for the same conference stays.
            ended = true;
            if (conference != null && boards.get(conference) == this) {
                boards.remove(conference);
            }
            send("OUT", null);
        }

        void close() {
            if (socket != null && socket.isConnected()) {
                socket.close();
            }
        }
    }
}
