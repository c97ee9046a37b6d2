/*
 * Opens the friends-list screen for sending the current voice message, building it on a background
 * thread from the screen's text, recorded flag, file extension and audio bytes. Any exception
 * while building or showing it is reported as a connection problem.
 */
package unnamed;

/**
 * Send on the voice message screen: opens the friends list to send the message to.
 */
final class RequestThread extends Thread
{
  private VoiceMessageScreen owner = null;
  
  RequestThread(VoiceMessageScreen voiceMessageScreen) 
  {
    this.owner = voiceMessageScreen;
  }
  
  public final void run()
  {
    try
    {
      VoiceMessageScreen.getNavigator(this.owner).setBusy(true);
      VoiceMessageScreen.getNavigator(this.owner).showScreen(VoiceMessageScreen.getMidlet(this.owner).showFriendsScreen(VoiceMessageScreen.getMessageItem(this.owner).getText(), VoiceMessageScreen.isRecorded(this.owner), VoiceMessageScreen.getExtension(this.owner), VoiceMessageScreen.getAudioData(this.owner), VoiceMessageScreen.getForm(this.owner)), 4);
    }
    catch (Exception e)
    {
      VoiceMessageScreen.getNavigator(this.owner).getCurrent().showPopupImage("Check Internet Connection First...!!!", null);
    }
    return;
  }
  
}
