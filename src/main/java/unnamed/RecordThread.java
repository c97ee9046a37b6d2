/*
 * Runs one voice recording for a VoiceMessageScreen on its own thread, reading and writing the
 * screen's player, record control, buffer and flags through static accessors. It picks a capture
 * format from the device's reported encodings, starts capture into an in-memory buffer, then ticks
 * once a second to update a countdown tooltip and relayout the form for as long as the screen's
 * recording flag stays set. Starting is skipped when the screen is already recording or playing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.RecordControl;

final class RecordThread extends Thread
{
  private VoiceMessageScreen owner = null;
  
  RecordThread(VoiceMessageScreen voiceMessageScreen)
  {
    this.owner = voiceMessageScreen;
  }

  public final void run()
  {
    if(!VoiceMessageScreen.isRecording(this.owner) && !VoiceMessageScreen.isPlaying(this.owner))
    {
      String s = "";
      try
      {
        VoiceMessageScreen.getNavigator(this.owner).getCurrent().showTooltip("Recording : " + String.valueOf(AppConfig.recordSeconds));
        
        // audio.encodings is the MMAPI system property listing capture formats; it may be null, so
        // each test below checks for null before searching it.
        s = System.getProperty("audio.encodings");
        VoiceMessageScreen.getNavigator(this.owner).getCurrent().showPopupImage("Supported content type : " + s, null);
        
        // Any player left from an earlier recording or playback is closed before a new capture
        // player replaces it.
        if(VoiceMessageScreen.getPlayer(this.owner) != null) {
          VoiceMessageScreen.getPlayer(this.owner).close(); }

        // AMR is preferred, then 8 kHz 8-bit mono PCM saved with a wav extension, and otherwise
        // the device's default capture format, also tagged wav.
        if(s != null && s.indexOf("amr") != -1)
        {
          VoiceMessageScreen.setEncoding(this.owner, "amr");
          VoiceMessageScreen.setExtension(this.owner, "amr");
          VoiceMessageScreen.setPlayer(this.owner, Manager.createPlayer("capture://audio?encoding=" + VoiceMessageScreen.getEncoding(this.owner)));
        }
        else if(s != null && s.indexOf("pcm") != -1)
        {
          VoiceMessageScreen.setEncoding(this.owner, "pcm");
          VoiceMessageScreen.setExtension(this.owner, "wav");
          VoiceMessageScreen.setPlayer(this.owner, Manager.createPlayer("capture://audio?encoding=pcm&rate=8000&bits=8&channels=1"));
        }
        else
        {
          VoiceMessageScreen.setEncoding(this.owner, "wav");
          VoiceMessageScreen.setExtension(this.owner, "wav");
          VoiceMessageScreen.setPlayer(this.owner, Manager.createPlayer("capture://audio"));
        }
        
        // The player must be realized before getControl can return its RecordControl, and the
        // record stream must be set before startRecord, as MMAPI requires.
        VoiceMessageScreen.getPlayer(this.owner).realize();
        
        VoiceMessageScreen.setRecordControl(this.owner, (RecordControl)VoiceMessageScreen.getPlayer(this.owner).getControl("RecordControl"));
        VoiceMessageScreen.setRecordBuffer(this.owner, new ByteArrayOutputStream());
        VoiceMessageScreen.getRecordControl(this.owner).setRecordStream(VoiceMessageScreen.getRecordBuffer(this.owner));
        
        VoiceMessageScreen.getRecordControl(this.owner).startRecord();
        VoiceMessageScreen.getPlayer(this.owner).start();
        
        // The flag is set only after capture has started, so a failure above leaves it false and
        // returns before the wait loop.
        VoiceMessageScreen.setRecording(this.owner, true);
        
      }
      catch (IOException ioe)
      {
        VoiceMessageScreen.setRecording(this.owner, false);
        VoiceMessageScreen.getNavigator(this.owner).getCurrent().showPopupImage(ioe.toString() + " | " + ioe.getMessage(), null);
        VoiceMessageScreen.getNavigator(this.owner).getCurrent().showTooltip("    Supported Type " + s);
        return;
      }
      catch (MediaException me)
      {
        VoiceMessageScreen.setRecording(this.owner, false);
        VoiceMessageScreen.getNavigator(this.owner).getCurrent().showPopupImage(me.getMessage() + (" | " + me.toString()), null);
        VoiceMessageScreen.getNavigator(this.owner).getCurrent().showTooltip("    Supported Type " + s);
        return;
      }

      int c = 0;
      while(VoiceMessageScreen.isRecording(this.owner))
      {
        try
        {
          Thread.sleep(1000L);
          System.gc();
        }
        catch (InterruptedException e) 
        {
          // An interrupted sleep is only logged; the counter still advances, so that second may be
          // shorter.
          System.out.println(e.toString());
        }
        
        c++;
        // With recordSeconds at 50, stopRecording is called on the 50th tick, when the tooltip
        // reaches 0.
        if(c == AppConfig.recordSeconds) {
        	VoiceMessageScreen.stopRecording(this.owner); }
        VoiceMessageScreen.getNavigator(this.owner).getCurrent().showTooltip("Recording : " + String.valueOf(AppConfig.recordSeconds - c));

        VoiceMessageScreen.getForm(this.owner).onEnter();
        VoiceMessageScreen.getNavigator(this.owner).refresh();
        VoiceMessageScreen.getNavigator(this.owner).repaint();
      }

      VoiceMessageScreen.getNavigator(this.owner).getCurrent().showTooltip("Voice Saved...!!!");
    }
    
    // These checks also run after a finished recording, by which point the loop has ended only
    // because the recording flag became false.
    if(VoiceMessageScreen.isRecording(this.owner)) {
      VoiceMessageScreen.getNavigator(this.owner).getCurrent().showPopupImage("Recording is already running...!!!", null); 
    }
    
    if(VoiceMessageScreen.isPlaying(this.owner)) {
      VoiceMessageScreen.getNavigator(this.owner).getCurrent().showPopupImage("Replay is already running...!!!", null);
    }
  }
}
