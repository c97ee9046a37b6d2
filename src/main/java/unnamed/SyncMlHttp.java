/*
 * Posts a SyncML body over HTTP and returns the reply as a string, with one method for text and
 * one for bytes. Both open a read-write connection that asks for timeout exceptions and set the
 * SyncML content type and length. They write the whole body before reading the reply. Any
 * exception yields the empty string, and the finally block closes whatever was opened.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class SyncMlHttp {


    /**
     * The request is turned into bytes with getBytes, the platform default charset, before its
     * length is taken.
     */
    public static String postText(String url,String request) {
       HttpConnection connection = null;

       InputStream input = null;
           OutputStream stream = null;
           String serverUrl = "";
       try {
           connection = (HttpConnection)Connector.open(url,Connector.READ_WRITE,true);

           connection.setRequestMethod(HttpConnection.POST);
           connection.setRequestProperty("Content-Type",
                              "application/vnd.syncml+xml");
           // Content-Length is the count of the bytes sent.
           byte[] body = request.getBytes();
           connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                  connection.setRequestProperty("User-Agent", "Profile/microedition.profiles Configuration/microedition.configuration");
           connection.setRequestProperty("Content-Language", "microedition.locale");


           stream = connection.openOutputStream();
           stream.write(body);
           // The output stream is closed and nulled before the reply is read, so the finally block
           // does not close it a second time.
           stream.close();
           stream = null;

           input = connection.openInputStream();

           // A known length reads exactly that many bytes, skipping any -1 returned early. A
           // length of -1 reads until end of stream. The buffer starts at that length, or at 4096
           // when the length is unknown.
           long length = connection.getLength();

           StringBuffer sBuffer = new StringBuffer(length>=0?
                 (int) length:4096);

           if (length != -1) {
             for (int i=0;i<length;i++) { 
               int read = input.read();
               if (read != -1) {
                 // Every byte at or below 32 becomes a space, so CR LF turns into two spaces. Each
                 // byte becomes one char, so multi-byte characters are not decoded.
                 if (read <=32)
                   read=32;
                 sBuffer.append((char)read);
               } 

            }
         } else {
           int read_c ;
           while ( (read_c = input.read()) != -1) {
             if (read_c <=32) read_c=32;
            sBuffer.append((char) read_c);
           }
          }

         serverUrl = sBuffer.toString();
       } catch ( Exception e) {


       } finally {
             // Input, output and connection are closed in that order, each ignoring its own close
             // error.
             if (input  != null) { try { input.close(); } catch (Exception ignore) {}}
             if (stream != null) { try { stream.close(); } catch (Exception ignore) {}}
             if (connection != null) { try { connection.close(); } catch (Exception ignore) {}}

       }

       return serverUrl;
    }

    /**
     * Same flow as postText, but the bytes are sent as given and Content-Length is the array
     * length.
     */
    public static String postBytes(String url,byte[] request) {
       HttpConnection connection = null;
       InputStream input = null;
           OutputStream stream = null;
           String serverUrl = "";
       try {
           connection = (HttpConnection)Connector.open(url,Connector.READ_WRITE,true);

           connection.setRequestMethod(HttpConnection.POST);
           connection.setRequestProperty("Content-Type",
                              "application/vnd.syncml+xml");
           connection.setRequestProperty("Content-Length", String.valueOf(request.length));
                  connection.setRequestProperty("User-Agent", "Profile/microedition.profiles Configuration/microedition.configuration");
           connection.setRequestProperty("Content-Language", "microedition.locale");


           stream = connection.openOutputStream();
           stream.write(request);
           stream.close();
           stream = null;

           input = connection.openInputStream();

           long length = connection.getLength();

           StringBuffer sBuffer = new StringBuffer(length>=0?
                 (int) length:4096);

           if (length != -1) {
             for (int i=0;i<length;i++) { 
               int read = input.read();
               if (read != -1) {
                 if (read <=32)
                   read=32;
                 sBuffer.append((char)read);
               } 

            }
         } else {
           int read_c ;
           while ( (read_c = input.read()) != -1) {
             if (read_c <=32) read_c=32;
            sBuffer.append((char) read_c);
           }
          }

         serverUrl = sBuffer.toString();
       } catch ( Exception e) {


       } finally {
             if (input  != null) { try { input.close(); } catch (Exception ignore) {}}
             if (stream != null) { try { stream.close(); } catch (Exception ignore) {}}
             if (connection != null) { try { connection.close(); } catch (Exception ignore) {}}

       }
       return serverUrl;
    }

}
