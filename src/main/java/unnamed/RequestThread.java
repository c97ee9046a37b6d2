package unnamed;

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
      VoiceMessageScreen.getNavigator(this.owner).showScreen(VoiceMessageScreen.getClient(this.owner).showFriendsScreen(VoiceMessageScreen.getInputItem(this.owner).getText(), VoiceMessageScreen.getVoiceData(this.owner), VoiceMessageScreen.getExtension(this.owner), VoiceMessageScreen.getContentType(this.owner), VoiceMessageScreen.getStatusItem(this.owner)), 4);
    }
    catch (Exception e)
    {
      VoiceMessageScreen.getNavigator(this.owner).getCurrent().showPopupImage("Check Internet Connection First...!!!", null);
    }
    return;
  }
  
}
