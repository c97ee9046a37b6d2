package unnamed;

/**
 * Handles the YMSG packets the server sends to a YahooSession: the login challenge (answered with
 * an MD5-crypt of the password), the login result, the buddy list, presence, messages and typing
 * notices, reported to the ConnectionManager.
 */
public final class PacketDispatcher {

    private static final int LOGON = 0x01;
    private static final int LOGOFF = 0x02;
    private static final int AWAY = 0x03;
    private static final int BACK = 0x04;
    private static final int MESSAGE = 0x06;
    private static final int NOTIFY = 0x4b;
    private static final int AUTHRESP = 0x54;
    private static final int LIST = 0x55;
    private static final int AUTH = 0x57;
    private static final int STATUS_UPDATE = 0xc6;

    public static void dispatch(YahooPacket packet, YahooSession session, ConnectionManager owner) {
        try {
            switch (packet.getService()) {
            case AUTH:
                answerChallenge(packet, session);
                break;
            case AUTHRESP:
                // the login was refused; field 66 says why (3 unknown user, 13 wrong password)
                DebugLog.logFrom(PacketDispatcher.class, "LOGIN REFUSED " + packet.getField("66"));
                session.setAuthorized(false);
                break;
            case LIST:
                readBuddyList(packet.getField("87"), session, owner);
                break;
            case LOGON:
                // to us with our own name in field 0: the login succeeded
                String me = packet.getField("0");
                // Names are compared ignoring case.
                if (me != null && me.equalsIgnoreCase(session.getAccount().getUsername())) {
                    session.setAuthorized(true);
                }
                readPresence(packet, session, owner);
                break;
            case LOGOFF:
            case AWAY:
            case BACK:
            case STATUS_UPDATE:
                readPresence(packet, session, owner);
                break;
            case MESSAGE:
                readMessages(packet, session, owner);
                break;
            case NOTIFY:
                Buddy typing = session.findBuddy(text(packet.getField("4")));
                if (typing != null && "TYPING".equalsIgnoreCase(packet.getField("49"))
                        && "1".equals(packet.getField("13"))) {
                    owner.onTyping(typing);
                }
                break;
            default:
                // keep-alive answers and acknowledgements need nothing
                break;
            }
        } catch (RuntimeException e) {
            // one failing event must not stop the packets after it
            DebugLog.logFrom(PacketDispatcher.class, "service " + packet.getService() + ": " + e);
        }
    }

    /**
     * Answers the challenge (seed in field 94) with Md5Crypt of the password, salted with the
     * first 8 characters of the seed.
     */
    private static void answerChallenge(YahooPacket packet, YahooSession session) {
        String seed = text(packet.getField("94"));
        // An MD5-crypt salt holds at most 8 characters; a shorter seed is used whole.
        if (seed.length() > 8) {
            seed = seed.substring(0, 8);
        }
        AccountInfo account = session.getAccount();
        // "$1$" selects the MD5-crypt scheme.
        String answer = Md5Crypt.md5Crypt(account.getPassword(), "$1$" + seed);
        // With no answer the login counts as failed and nothing is sent.
        if (answer == null) {
            session.setAuthorized(false);
            return;
        }
        // The answer carries the challenge's session id.
        session.sendPacket(YahooPacket.builder().setService(AUTHRESP)
                .setSessionId(packet.getSessionId()).setStatus(0)
                .addField("0", account.getUsername())
                .addField("1", account.getUsername())
                .addField("6", answer)
                .build());
    }

    /**
     * Adds the buddies of a list written as "group:name,name\n" lines; they start offline until
     * presence says otherwise.
     */
    private static void readBuddyList(String list, YahooSession session, ConnectionManager owner) {
        // E.g. "Friends:ann,bob\nWork:cy" adds ann, bob and cy; a line without a colon is all
        // names.
        list = text(list);
        int lineStart = 0;
        while (lineStart < list.length()) {
            int lineEnd = list.indexOf('\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = list.length();
            }
            int pos = list.indexOf(':', lineStart) + 1;
            // A colon found only on a later line does not count for this one.
            if (pos == 0 || pos > lineEnd) {
                pos = lineStart;
            }
            while (pos < lineEnd) {
                int comma = list.indexOf(',', pos);
                if (comma < 0 || comma > lineEnd) {
                    comma = lineEnd;
                }
                String name = list.substring(pos, comma).trim();
                // Empty names (",,") and names already on the list are skipped.
                if (name.length() > 0 && session.findBuddy(name) == null) {
                    Buddy buddy = new Buddy(name, session.getAccount().getUsername(), session);
                    buddy.setStatus(-1);
                    session.getBuddies().addElement(buddy);
                    owner.addContact(buddy);
                }
                pos = comma + 1;
            }
            lineStart = lineEnd + 1;
        }
    }

    /**
     * Applies the buddy (field 7) / status (field 10) pairs of a presence packet. On LOGOFF
     * every buddy named goes offline; elsewhere a buddy without a status is online.
     */
    private static void readPresence(YahooPacket packet, YahooSession session, ConnectionManager owner) {
        int service = packet.getService();
        int fallback = service == LOGOFF ? -1 : 0;
        Buddy buddy = null;
        boolean open = false;
        for (int i = 0; i < packet.getFieldCount(); i++) {
            if ("7".equals(packet.getKey(i))) {
                // A buddy with no status field before the next buddy field gets the fallback.
                if (open) {
                    setStatus(buddy, fallback, service, owner);
                }
                // An unknown name gives null, which setStatus ignores.
                buddy = session.findBuddy(packet.getValue(i));
                open = true;
            } else if ("10".equals(packet.getKey(i)) && open) {
                // On LOGOFF any sent status is overridden with offline.
                setStatus(buddy, service == LOGOFF ? -1 : toInt(packet.getValue(i)), service, owner);
                open = false;
            }
        }
        if (open) {
            setStatus(buddy, fallback, service, owner);
        }
    }

    private static void setStatus(Buddy buddy, int status, int service, ConnectionManager owner) {
        if (buddy == null) {
            return;
        }
        buddy.setStatus(status);
        if (status == -1) {
            owner.onContactOffline(buddy);
        } else if (status == 0 && service == LOGON) {
            owner.onContactOnline(buddy);
        } else {
            owner.onStatusChange(buddy, status);
        }
    }

    /**
     * Delivers the sender (field 4) / text (field 14) pairs of a message packet to the
     * conference held with the sender, opening one if needed.
     */
    private static void readMessages(YahooPacket packet, YahooSession session, ConnectionManager owner) {
        // Field 1 is the sender until a field 4 names another, e.g. 4=ann,14=hi,14=yo,4=bob,14=ok
        // gives ann two messages and bob one.
        String from = packet.getField("1");
        for (int i = 0; i < packet.getFieldCount(); i++) {
            if ("4".equals(packet.getKey(i))) {
                from = packet.getValue(i);
            } else if ("14".equals(packet.getKey(i)) && from != null) {
                Buddy buddy = session.findBuddy(from);
                if (buddy == null) {
                    // not on the list: kept so its conference is found again
                    buddy = new Buddy(from, session.getAccount().getUsername(), session);
                    session.getBuddies().addElement(buddy);
                }
                Conference conference = session.findConference(buddy);
                if (conference == null) {
                    conference = session.createConference(buddy);
                }
                owner.onMessageReceived(conference, buddy, packet.getValue(i));
            }
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
