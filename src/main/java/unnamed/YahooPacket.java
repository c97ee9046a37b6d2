package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * One YMSG packet: a 20-byte header ("YMSG", version, vendor id, body length, service, status,
 * session id; big-endian) and a body of fields written as key 0xC0 0x80 value 0xC0 0x80.
 * builder() ... build() writes a packet, parseAll cuts received chunks into whole packets and
 * parse reads one of them.
 */
public final class YahooPacket {

    /**
     * Written into header bytes 4 and 5 of every packet built here.
     */
    private static final int VERSION = 16;

    private static final int HEADER_SIZE = 20;

    private static final byte[] MAGIC = { 'Y', 'M', 'S', 'G' };

    /**
     * Bytes carried between parseAll passes, one entry per pending Vector: { the Vector, the first
     * chunk of its last pass, the bytes carried into that pass, the incomplete packet left after
     * it }.
     */
    private static final Vector carried = new Vector();

    private int service;

    private int status;

    private int sessionId;

    private final Vector keys = new Vector();

    private final Vector values = new Vector();

    private YahooPacket() {
    }

    /** Starts a new packet to send. */
    public static YahooPacket builder() {
        return new YahooPacket();
    }

    public YahooPacket setService(int service) {
        this.service = service;
        return this;
    }

    /** Sets the session id word of the header. */
    public YahooPacket setSessionId(int sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    /** Sets the status word of the header. */
    public YahooPacket setStatus(int status) {
        this.status = status;
        return this;
    }

    public YahooPacket addField(String key, String value) {
        keys.addElement(key);
        // A null value becomes "", so build never meets one; a null key is kept as it is.
        values.addElement(value == null ? "" : value);
        return this;
    }

    /** Returns the packet as it goes on the wire. */
    public byte[] build() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < keys.size(); i++) {
            writeText(body, (String) keys.elementAt(i));
            writeText(body, (String) values.elementAt(i));
        }
        byte[] data = body.toByteArray();
        byte[] packet = new byte[HEADER_SIZE + data.length];
        System.arraycopy(MAGIC, 0, packet, 0, 4);
        putInt(packet, 4, VERSION, 2);
        // The vendor id is always written as 0.
        putInt(packet, 6, 0, 2);
        // Only the low 16 bits fit: a body of 70000 bytes would be announced as 4464.
        putInt(packet, 8, data.length, 2);
        putInt(packet, 10, service, 2);
        // Status and session id are the two 4-byte words, at 12 and 16.
        putInt(packet, 12, status, 4);
        putInt(packet, 16, sessionId, 4);
        System.arraycopy(data, 0, packet, HEADER_SIZE, data.length);
        return packet;
    }

    public int getService() {
        return service;
    }

    public int getStatus() {
        return status;
    }

    public int getSessionId() {
        return sessionId;
    }

    /** Number of key/value fields, in the order they came. */
    public int getFieldCount() {
        return keys.size();
    }

    public String getKey(int index) {
        return (String) keys.elementAt(index);
    }

    public String getValue(int index) {
        return (String) values.elementAt(index);
    }

    /** Value of the first field with this key, or null. */
    public String getField(String key) {
        // Only the first of duplicate keys is found here; the later ones are reached with getKey
        // and getValue.
        int i = keys.indexOf(key);
        return i < 0 ? null : (String) values.elementAt(i);
    }

    /**
     * Joins the received chunks and returns the whole packets in them (each a byte[]). Bytes
     * before a "YMSG" mark are skipped. An incomplete packet at the end is kept here and put in
     * front of the chunks of the next pass over the same Vector, since the caller empties the
     * Vector after a pass; if the Vector still holds the chunks of the last pass (the caller
     * stopped on an error) that pass is read again from its start.
     */
    public static synchronized Vector parseAll(Vector pendingChunks) {
        Object[] state = null;
        // Entries are matched by identity of the Vector and are never removed.
        for (int i = 0; i < carried.size(); i++) {
            if (((Object[]) carried.elementAt(i))[0] == pendingChunks) {
                state = (Object[]) carried.elementAt(i);
            }
        }
        if (state == null) {
            state = new Object[] { pendingChunks, null, new byte[0], new byte[0] };
            carried.addElement(state);
        }
        // An empty Vector gives no first chunk, so the rest carried from the last pass is used.
        Object first = pendingChunks.isEmpty() ? null : pendingChunks.elementAt(0);
        // The same first chunk object means the last pass is being read again, so its own carried
        // bytes go in front, not the rest that pass left.
        byte[] prefix = (byte[]) (first != null && first == state[1] ? state[2] : state[3]);

        int total = prefix.length;
        for (int i = 0; i < pendingChunks.size(); i++) {
            total += ((byte[]) pendingChunks.elementAt(i)).length;
        }
        byte[] data = new byte[total];
        System.arraycopy(prefix, 0, data, 0, prefix.length);
        int at = prefix.length;
        for (int i = 0; i < pendingChunks.size(); i++) {
            byte[] chunk = (byte[]) pendingChunks.elementAt(i);
            System.arraycopy(chunk, 0, data, at, chunk.length);
            at += chunk.length;
        }

        Vector packets = new Vector();
        int pos = 0;
        for (;;) {
            int start = findMagic(data, pos);
            if (start < 0) {
                // keep a tail that may be the start of the next mark
                pos = Math.max(pos, data.length - 3);
                break;
            }
            pos = start;
            // The header is not all here yet, so everything from the mark is kept for the next
            // pass.
            if (data.length - start < HEADER_SIZE) {
                break;
            }
            // The body length at offset 8 is unsigned: 0x0010 gives a 36-byte packet.
            int length = HEADER_SIZE + getInt(data, start + 8, 2);
            if (data.length - start < length) {
                break;
            }
            byte[] packet = new byte[length];
            System.arraycopy(data, start, packet, 0, length);
            packets.addElement(packet);
            pos = start + length;
        }
        byte[] rest = new byte[data.length - pos];
        System.arraycopy(data, pos, rest, 0, rest.length);
        // Recorded so that a later call can tell a repeated pass from a new one.
        state[1] = first;
        state[2] = prefix;
        state[3] = rest;
        return packets;
    }

    /** Reads one whole packet as returned by parseAll. */
    public static YahooPacket parse(byte[] data) {
        if (data == null || data.length < HEADER_SIZE || findMagic(data, 0) != 0) {
            throw new IllegalArgumentException("not a YMSG packet");
        }
        YahooPacket packet = new YahooPacket();
        packet.service = getInt(data, 10, 2);
        packet.status = getInt(data, 12, 4);
        packet.sessionId = getInt(data, 16, 4);
        // A length larger than the data stops reading at the end of the data.
        int end = Math.min(data.length, HEADER_SIZE + getInt(data, 8, 2));
        int pos = HEADER_SIZE;
        String key = null;
        while (pos < end) {
            int sep = pos;
            // A 0xC0 in the last byte has no 0x80 after it, so it stays part of the text.
            while (sep < end && !(data[sep] == (byte) 0xC0 && sep + 1 < end
                    && data[sep + 1] == (byte) 0x80)) {
                sep++;
            }
            String text = readText(data, pos, sep - pos);
            // Keys and values alternate, so a key at the end with no value after it is dropped.
            if (key == null) {
                key = text;
            } else {
                packet.keys.addElement(key);
                packet.values.addElement(text);
                key = null;
            }
            // May step past end after a final separator, which ends the loop.
            pos = sep + 2;
        }
        return packet;
    }

    private static int findMagic(byte[] data, int from) {
        // Returns -1 once fewer than four bytes are left.
        for (int i = from; i + 4 <= data.length; i++) {
            if (data[i] == MAGIC[0] && data[i + 1] == MAGIC[1] && data[i + 2] == MAGIC[2]
                    && data[i + 3] == MAGIC[3]) {
                return i;
            }
        }
        return -1;
    }

    private static void putInt(byte[] data, int offset, int value, int size) {
        // Big-endian: the last byte gets the lowest 8 bits, and bits above size bytes are dropped.
        for (int i = size - 1; i >= 0; i--) {
            data[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    private static int getInt(byte[] data, int offset, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            // Masked to unsigned bytes; with size 4 a set top bit still makes the int negative.
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default encoding.
            bytes = text.getBytes();
        }
        out.write(bytes, 0, bytes.length);
        out.write(0xC0);
        out.write(0x80);
    }

    private static String readText(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data, offset, length);
        }
    }
}
