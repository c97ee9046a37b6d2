/*
 * Wraps a MIDP SocketConnection with data streams. The expected order is construct, open with a
 * plain or ssl scheme, send or read, then close. Errors are printed rather than thrown, and
 * isConnected reports whether open succeeded. The constructor picks one of two read strategies. It
 * reads byte by byte until nothing more is available on a platform whose name contains nokia and a
 * host containing yahoo or google. Otherwise it polls available() every 50 ms until data arrives
 * or the timeout passes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

/**
 * Plain or SSL socket client that reads whatever data is available.
 */
public final class SocketClient {

    private String host;

    private int port;

    private SocketConnection socket;

    private DataOutputStream output;

    private DataInputStream input;

    /**
     * Polling limit in milliseconds for readBytes; 5000 allows at most 100 checks spaced 50 ms
     * apart.
     */
    private int timeout = 5000;

    private boolean connected = false;

    /**
     * Selects the byte-at-a-time read path in readBytes; it stays false unless both the platform
     * and host checks pass.
     */
    private boolean nokiaDevice = false;

    public SocketClient(String host,
            int port) {
        this.host = host;
        this.port = port;
        this.connected = false;
        String platform = System
                .getProperty("microedition.platform");
        if (platform.toLowerCase().indexOf("nokia") != -1) {
            if (this.host.indexOf("yahoo") != -1
                    || this.host.indexOf("google") != -1) {
                nokiaDevice = true;
            } else {
                nokiaDevice = false;
            }
        }
        DebugLog.logFrom(getClass(),
                "SERVER : " + this.host);
        DebugLog.logFrom(getClass(),
                "NOKIA DEVICE : " + nokiaDevice);
        DebugLog.logFrom(getClass(),
                "TIMEOUT : " + timeout);
    } // Constructor

    public SocketClient(String host) {
        this(host, 0);
    } // Constructor

    /**
     * Open socket on the configured host and port; a port of 0 means the
     * default port.
     * 
     * @param handleSSL
     *            whether to open an SSL connection instead of a plain socket
     */
    public final void open(boolean handleSSL) {
        String protocol;
        // open connection and open I/O stream
        try {
            protocol = (handleSSL) ? "ssl://" : "socket://";
            socket = (SocketConnection) Connector.open(protocol + host
                    + ((port == 0) ? "" : (":" + port)));
            socket.getLocalPort();
            output = socket.openDataOutputStream();
            input = socket.openDataInputStream();
            // Set only after both streams are open; a SecurityException is printed and leaves
            // connected unchanged.
            connected = true;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            this.connected = false;
        }
    } // open

    public final void close() {
        // close socket connection
        try {
            // Closes input first, then flushes and closes output, then the socket; an IOException
            // at any step skips the remaining steps and leaves connected true.
            input.close();
            output.flush();
            output.close();
            socket.close();
            connected = false;
        } catch (IOException e) {
            e.printStackTrace();
        }

    } // close

    /**
     * Send text to output stream.
     * 
     * @param text
     *            text to be sent
     */
    public final void send(String text) {
        try {
            // getBytes uses the platform's default encoding, while readString always decodes as
            // UTF-8.
            byte[] buffer = text.getBytes();
            output.write(buffer);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    } // send

    public final void sendBytes(byte[] buffer) {
        try {
            output.write(buffer);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    } // sendBytes

    public final String readString(String encoding) {
        byte[] buffer = readBytes();
        if (buffer != null) {
            // the given encoding is ignored, data is always decoded as UTF-8
            encoding = "UTF-8";
            try {
                return new String(buffer, encoding);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    } // readString

    /**
     * Read bytes in byte array message
     */
    public final byte[] readBytes() {
        try {
            if (nokiaDevice) {
                int data;
                StringBuffer buffer = new StringBuffer();
                // Stops after the first byte read when available() then reports 0, or at end of
                // stream; each byte is stored as a char and the whole buffer is re-encoded with
                // the default encoding on return.
                while ((data = input.read()) != -1) {
                    int result = input.available();
                    buffer.append((char) data);
                    if (result == 0) {
                        break;
                    }
                }
                return buffer.toString().getBytes();
            } else {
                int available = 0, result = 0, i = 0;
                // poll until data is available or the timeout has passed
                byte[] message = null;
                available = input.available();
                if (available == 0) {
                    // The counter advances by the sleep length, so the timeout is measured in
                    // milliseconds: 5000 / 50 gives 100 polls, about 5 seconds.
                    for (i = 0; i < timeout; i = i + 50) {
                        Thread.sleep(50);
                        result = input.available();
                        if (result != 0) {
                            message = new byte[result];
                            // Only the bytes reported available at that moment are requested; data
                            // arriving later is left for the next call.
                            input.read(message);
                            break;
                        } else {
                            continue;
                        }
                    }
                } else {
                    message = new byte[available];
                    input.read(message);
                }
                // Null here means nothing arrived within the timeout.
                if (message == null) {
                    return null;
                }
                return message;
            }

        } catch (InterruptedIOException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only after an I/O or interruption error was printed, so callers receive null for
        // errors as well as for timeouts.
        return null;
    } // readBytes

    public final boolean isConnected() {
        return this.connected;
    } // isConnected
} // SocketClient
