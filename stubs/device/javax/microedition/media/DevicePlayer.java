/*
 * Device stand-in for the phone's microphone and speaker (JSR-135 Player), created by the
 * stand-in Manager: MicroEmulator 2.0.4 has no capture player and no RecordControl, and no
 * registry serves JSR-135. A capture player's RecordControl records a generated quiet 440 Hz
 * tone (8-bit mono PCM at the capture rate) for as long as recording runs and writes it as WAV
 * on commit. A media player holds its data and plays it silently: started, then endOfMedia
 * after the data's length (WAV and AMR headers are read, other data counts as 8000 bytes/s).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

/**
 * A player of the stand-in device: the microphone (capture) or the speaker (media data).
 */
final class DevicePlayer implements Player, VolumeControl, RecordControl, Runnable {

    /** Bytes per AMR-NB frame after its header byte, by frame type; each frame is 20 ms. */
    private static final int[] AMR_FRAME = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    private final boolean capture;
    private final byte[] data;
    private final String type;
    private final long duration;
    private final int rate;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long position;
    private long startedAt;
    private int loops = 1;
    private int playsLeft = 1;
    private Thread clock;
    private int level = 100;
    private boolean muted;
    private OutputStream out;
    private boolean ownOut;
    private boolean armed;
    private boolean recordOn;
    private long recorded;
    private long recordSince = -1;

    /** The microphone, sampling at rate Hz. */
    DevicePlayer(int rate) {
        if (rate <= 0) {
            throw new IllegalArgumentException("rate " + rate);
        }
        this.capture = true;
        this.data = null;
        this.type = "audio/x-wav";
        this.duration = TIME_UNKNOWN;
        this.rate = rate;
    }

    /** The speaker, for this data; a null type is taken from the data. */
    DevicePlayer(byte[] data, String type) {
        this.capture = false;
        this.data = data;
        this.rate = 0;
        if (type == null) {
            type = isTag(data, 0, "RIFF") ? "audio/x-wav" : isTag(data, 0, "#!AMR\n") ? "audio/amr" : "application/octet-stream";
        }
        this.type = type;
        this.duration = lengthOf(data);
    }

    public void realize() throws MediaException {
        synchronized (this) {
            checkOpen();
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }
    }

    public void prefetch() throws MediaException {
        synchronized (this) {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }
    }

    public void start() throws MediaException {
        long at;
        synchronized (this) {
            prefetch();
            if (state == STARTED) {
                return;
            }
            if (!capture && position >= duration) {
                position = 0;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            if (recordOn) {
                recordSince = startedAt;
            }
            if (!capture) {
                clock = new Thread(this);
                clock.start();
            }
            at = position;
        }
        post(PlayerListener.STARTED, new Long(at));
    }

    public void stop() throws MediaException {
        long at;
        synchronized (this) {
            checkOpen();
            if (state != STARTED) {
                return;
            }
            at = halt();
        }
        post(PlayerListener.STOPPED, new Long(at));
    }

    public void deallocate() {
        synchronized (this) {
            checkOpen();
            if (state == STARTED) {
                halt();
            }
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            if (state == STARTED) {
                halt();
            }
            state = CLOSED;
        }
        MIDletBridge.removeMediaPlayer(this);
        post(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("unrealized");
        }
        if (capture) {
            throw new MediaException("capture has no media time to set");
        }
        position = Math.max(0, Math.min(now, duration));
        startedAt = System.currentTimeMillis();
        notifyAll();
        return position;
    }

    public synchronized long getMediaTime() {
        checkOpen();
        if (state != STARTED) {
            return position;
        }
        long at = position + System.currentTimeMillis() - startedAt;
        return capture ? at : Math.min(at, duration);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkOpen();
        return duration;
    }

    /** The media's type; for the microphone also the type that RecordControl records. */
    public String getContentType() {
        // Returns the type in every state, closed included, whereas a JSR-135 Player throws
        // IllegalStateException from getContentType when it is unrealized or closed.
        return type;
    }

    public synchronized void setLoopCount(int count) {
        checkOpen();
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        if (state == STARTED) {
            throw new IllegalStateException("started");
        }
        loops = count;
        playsLeft = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        checkOpen();
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        checkOpen();
        listeners.removeElement(listener);
    }

    /** "RecordControl" for the microphone, "VolumeControl" for the speaker, by short or full name. */
    public Control getControl(String name) {
        if (name == null) {
            throw new IllegalArgumentException("control name is null");
        }
        Control[] controls = getControls();
        String full = name.indexOf('.') < 0 ? "javax.microedition.media.control." + name : name;
        if (full.equals(capture ? "javax.microedition.media.control.RecordControl"
                : "javax.microedition.media.control.VolumeControl")) {
            return controls[0];
        }
        return null;
    }

    public synchronized Control[] getControls() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("unrealized");
        }
        return new Control[] {this};
    }

    /** The speaker's clock: posts endOfMedia when the media time reaches the duration. */
    public void run() {
        while (true) {
            synchronized (this) {
                if (state != STARTED || clock != Thread.currentThread()) {
                    return;
                }
                long left = duration - getMediaTime();
                if (left > 0) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                position = duration;
                startedAt = System.currentTimeMillis();
                if (--playsLeft != 0) {
                    position = 0;
                } else {
                    playsLeft = loops;
                    state = PREFETCHED;
                    clock = null;
                }
            }
            post(PlayerListener.END_OF_MEDIA, new Long(duration));
        }
    }

    public int setLevel(int level) {
        int old;
        synchronized (this) {
            old = this.level;
            this.level = Math.max(0, Math.min(100, level));
            level = this.level;
        }
        if (old != level) {
            post(PlayerListener.VOLUME_CHANGED, this);
        }
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        synchronized (this) {
            if (muted == mute) {
                return;
            }
            muted = mute;
        }
        post(PlayerListener.VOLUME_CHANGED, this);
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized void setRecordStream(OutputStream stream) {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        if (armed) {
            throw new IllegalStateException("recording not committed");
        }
        closeOut();
        out = stream;
        ownOut = false;
    }

    /** Records to a Connector locator (a file:// URL for instance). */
    public synchronized void setRecordLocation(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        if (armed) {
            throw new IllegalStateException("recording not committed");
        }
        closeOut();
        out = Connector.openOutputStream(locator);
        ownOut = true;
    }

    public void startRecord() {
        long at;
        synchronized (this) {
            if (out == null) {
                throw new IllegalStateException("no record stream or location");
            }
            if (recordOn) {
                return;
            }
            recordOn = true;
            armed = true;
            if (state == STARTED) {
                recordSince = System.currentTimeMillis();
            }
            at = getMediaTime();
        }
        post("recordStarted", new Long(at));
    }

    public void stopRecord() {
        long at;
        synchronized (this) {
            if (!recordOn) {
                return;
            }
            pauseRecord();
            recordOn = false;
            at = getMediaTime();
        }
        post("recordStopped", new Long(at));
    }

    /** Ends the recording and writes it to the stream or location as a WAV file. */
    public void commit() throws IOException {
        stopRecord();
        synchronized (this) {
            if (out == null) {
                throw new IllegalStateException("no record stream or location");
            }
            int n = (int) (recorded * rate / 1000);
            byte[] wav = new byte[44 + n];
            putTag(wav, 0, "RIFF");
            putInt(wav, 4, 36 + n, 4);
            putTag(wav, 8, "WAVEfmt ");
            putInt(wav, 16, 16, 4);
            putInt(wav, 20, 1, 2);
            putInt(wav, 22, 1, 2);
            putInt(wav, 24, rate, 4);
            putInt(wav, 28, rate, 4);
            putInt(wav, 32, 1, 2);
            putInt(wav, 34, 8, 2);
            putTag(wav, 36, "data");
            putInt(wav, 40, n, 4);
            for (int i = 0; i < n; i++) {
                wav[44 + i] = (byte) (128 + (int) (24 * Math.sin(2 * Math.PI * 440 * i / rate)));
            }
            recorded = 0;
            armed = false;
            try {
                out.write(wav);
                out.flush();
            } finally {
                closeOut();
                out = null;
            }
        }
    }

    /** The microphone cannot stop itself at a size, so only "no limit" is accepted. */
    public int setRecordSizeLimit(int size) throws MediaException {
        if (size <= 0) {
            throw new IllegalArgumentException("size " + size);
        }
        if (size != Integer.MAX_VALUE) {
            throw new MediaException("record size limit not supported");
        }
        return size;
    }

    /** Erases what was recorded since the last commit. */
    public void reset() throws IOException {
        stopRecord();
        synchronized (this) {
            recorded = 0;
        }
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    /** Leaves STARTED for PREFETCHED; returns the media time reached. */
    private long halt() {
        position = getMediaTime();
        state = PREFETCHED;
        clock = null;
        pauseRecord();
        notifyAll();
        return position;
    }

    private void pauseRecord() {
        if (recordSince >= 0) {
            recorded += System.currentTimeMillis() - recordSince;
            recordSince = -1;
        }
    }

    private void closeOut() {
        if (ownOut && out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // the recording was written or failed already; nothing more to keep
            }
        }
        ownOut = false;
    }

    /** Calls the listeners, in the caller's thread and outside the player's lock. */
    private void post(String event, Object eventData) {
        PlayerListener[] targets;
        synchronized (listeners) {
            targets = new PlayerListener[listeners.size()];
            listeners.copyInto(targets);
        }
        for (int i = 0; i < targets.length; i++) {
            targets[i].playerUpdate(this, event, eventData);
        }
    }

    /** Play time in ms of WAV (its data chunk), AMR (20 ms frames) or raw 8000 bytes/s data. */
    private static long lengthOf(byte[] d) {
        if (isTag(d, 0, "RIFF") && isTag(d, 8, "WAVE")) {
            long byteRate = 0;
            int at = 12;
            while (at + 8 <= d.length) {
                long size = getInt(d, at + 4);
                if (isTag(d, at, "fmt ") && at + 20 <= d.length) {
                    byteRate = getInt(d, at + 16);
                } else if (isTag(d, at, "data") && byteRate > 0) {
                    return Math.min(size, d.length - at - 8) * 1000 / byteRate;
                }
                at += 8 + (int) Math.min(size + (size & 1), d.length);
            }
        }
        if (isTag(d, 0, "#!AMR\n")) {
            long frames = 0;
            for (int at = 6; at < d.length; at += 1 + AMR_FRAME[(d[at] >> 3) & 15]) {
                frames++;
            }
            return frames * 20;
        }
        return d.length / 8L;
    }

    private static boolean isTag(byte[] d, int at, String tag) {
        if (at + tag.length() > d.length) {
            return false;
        }
        for (int i = 0; i < tag.length(); i++) {
            if (d[at + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static long getInt(byte[] d, int at) {
        return (d[at] & 0xFFL) | (d[at + 1] & 0xFFL) << 8 | (d[at + 2] & 0xFFL) << 16 | (d[at + 3] & 0xFFL) << 24;
    }

    private static void putTag(byte[] d, int at, String tag) {
        for (int i = 0; i < tag.length(); i++) {
            d[at + i] = (byte) tag.charAt(i);
        }
    }

    private static void putInt(byte[] d, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            d[at + i] = (byte) (value >> (8 * i));
        }
    }
}
