/*
 * Device stand-in for the phone's microphone and speaker (JSR-135 Manager). It stands before
 * MicroEmulator 2.0.4 on the class path and shadows its Manager, whose createPlayer(String)
 * returns null; MicroEmulator also lacks RecordControl, and no registry serves JSR-135.
 * "capture://audio" gives a DevicePlayer that records generated 8-bit mono PCM as WAV; an
 * InputStream or an http(s) URL gives a DevicePlayer that reads all the data and plays it
 * silently for its length. playTone goes to MicroEmulator's PCTone as before.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

/**
 * Creates the device's players and plays tones.
 */
public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    /** The content types for a protocol ("capture", "http", "https"), all of them for null. */
    public static String[] getSupportedContentTypes(String protocol) {
        // Fixed lists of what this stub plays, not the types a real device reports.
        if (protocol == null || protocol.equals("http") || protocol.equals("https")) {
            return new String[] {"audio/x-wav", "audio/amr"};
        }
        return protocol.equals("capture") ? new String[] {"audio/x-wav"} : new String[0];
    }

    /** The protocols for a content type, all of them for null. */
    public static String[] getSupportedProtocols(String contentType) {
        if (contentType == null || contentType.equals("audio/x-wav")) {
            return new String[] {"capture", "http", "https"};
        }
        return contentType.equals("audio/amr") ? new String[] {"http", "https"} : new String[0];
    }

    /**
     * "capture://audio[?encoding=pcm&rate=R&bits=8&channels=1]" records; an http or https URL is
     * fetched through Connector and played.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        if (locator.startsWith("capture://audio")) {
            String encoding = param(locator, "encoding");
            String bits = param(locator, "bits");
            String channels = param(locator, "channels");
            String rate = param(locator, "rate");
            if (encoding != null && !encoding.equals("pcm") && !encoding.equals("wav")
                    || bits != null && !bits.equals("8") || channels != null && !channels.equals("1")) {
                throw new MediaException("Unsupported capture format: " + locator);
            }
            try {
                return register(new DevicePlayer(rate == null ? 8000 : Integer.parseInt(rate)));
            } catch (IllegalArgumentException e) {
                throw new MediaException("Bad rate: " + locator);
            }
        }
        if (!locator.startsWith("http://") && !locator.startsWith("https://")) {
            throw new MediaException("Unsupported locator: " + locator);
        }
        HttpConnection connection = (HttpConnection) Connector.open(locator, Connector.READ);
        try {
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + locator);
            }
            InputStream in = connection.openInputStream();
            try {
                return createPlayer(in, connection.getType());
            } finally {
                in.close();
            }
        } finally {
            connection.close();
        }
    }

    /** Reads the stream to its end; a null type is taken from the data. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer)) > 0) {
            data.write(buffer, 0, n);
        }
        return register(new DevicePlayer(data.toByteArray(), type));
    }

    /** Plays a note (0-127, 69 is A4 at 440 Hz) for duration ms at volume 0-100. */
    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (note < 0 || note > 127 || duration <= 0) {
            throw new IllegalArgumentException("note " + note + ", duration " + duration);
        }
        pcTone.play(440.0 * Math.pow(2.0, (note - 69) / 12.0), duration, Math.max(0, Math.min(100, volume)));
    }

    /** The host closes registered players when the MIDlet ends. */
    private static Player register(Player player) {
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    private static String param(String locator, String name) {
        int at = locator.indexOf('?');
        while (at >= 0) {
            int end = locator.indexOf('&', at + 1);
            String pair = locator.substring(at + 1, end < 0 ? locator.length() : end);
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
            at = end;
        }
        return null;
    }
}
