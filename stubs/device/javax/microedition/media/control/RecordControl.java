/*
 * Device stand-in for the phone's microphone (JSR-135 RecordControl). MicroEmulator 2.0.4 has no
 * RecordControl and no registry serves JSR-135; the control is given by the players that
 * javax.microedition.media.Manager (the stand-in) creates for "capture://audio".
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Records the media of a capture player, as in JSR-135: recording runs while startRecord is on
 * and the player is started; commit writes the recording to the stream or location set.
 */
public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void setRecordLocation(String locator) throws IOException, MediaException;

    String getContentType();

    void startRecord();

    void stopRecord();

    void commit() throws IOException;

    int setRecordSizeLimit(int size) throws MediaException;

    void reset() throws IOException;
}
